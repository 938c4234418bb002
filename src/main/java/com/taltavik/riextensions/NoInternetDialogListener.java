/*
 * Handles the no-internet dialog's buttons: index 0 finishes the Activity held in
 * ExtensionManager.context, and index 1 checks connectivity again. If the device is still offline,
 * it waits 250 ms and shows the same dialog with a new listener, so this repeats until the device
 * is connected or the user exits.
 */
package com.taltavik.riextensions;

import android.app.Activity;

import com.taltavik.riextensions.ui.dialog.ButtonListener;
import com.taltavik.riextensions.ui.dialog.DialogBoxManager;
import com.taltavik.riextensions.utilities.DeviceUtility;
import com.taltavik.riextensions.utilities.Logger;

final class NoInternetDialogListener implements ButtonListener {
	
	@Override
	public void onButtonClicked(int buttonIndex) {

		if(buttonIndex == 0) {
			((Activity) ExtensionManager.context).finish();
		}
		else if(buttonIndex == 1) {
			Logger.log("Try Again for net connectivity");
			if(!DeviceUtility.isNetworkConnected()){
				DeviceUtility.sleep(250);
				DialogBoxManager.showButtonDialog(123, "No Internet Connection", "Please Connect to Internet or purchase anything in the store to play without internet.", new String[]{"Exit", "Try Again"}, new NoInternetDialogListener());

			}

		}
	}
}
