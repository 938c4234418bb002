/*
 * Holds a dialog and its message text in shared static fields.
 */
package com.taltavik.riextensions.webview;

import android.app.Dialog;

public final class DialogManager
{
    public static String dialogMessage;
    public static Dialog dialog;
}
