/*
 * Two-method contract: show puts an element up and dismiss takes it down.
 */
package com.taltavik.riextensions.ui.dialog;

/**
 * Something the SDK puts on screen and takes down again, such as a DialogBox.
 */
public interface Displayable {

    void show();

    void dismiss();
}
