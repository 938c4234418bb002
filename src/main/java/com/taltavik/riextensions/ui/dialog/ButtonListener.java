/*
 * Callback that receives the zero-based index of the clicked dialog button.
 */
package com.taltavik.riextensions.ui.dialog;

public interface ButtonListener {
    public void onButtonClicked(int buttonIndex);
}
