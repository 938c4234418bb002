/*
 * Waits 2 seconds (an interrupt is only logged), then 250 ms more, and shows the no-internet
 * dialog (id 123), whose buttons NoInternetDialogListener handles.
 */
package com.taltavik.riextensions;

import com.taltavik.riextensions.ui.dialog.DialogBoxManager;
import com.taltavik.riextensions.utilities.DeviceUtility;

final class NoInternetRetryTask implements Runnable {
	
	@Override
	public void run() {
		
		try {
			Thread.sleep(2000);
			
		} catch (InterruptedException e) {
			
			e.printStackTrace();
		}
		DeviceUtility.sleep(250);
		DialogBoxManager.showButtonDialog(123, "No Internet Connection", "Please Connect to Internet or purchase anything in the store to play without internet.", new String[]{"Exit", "Try Again"}, new NoInternetDialogListener());
	}

}
