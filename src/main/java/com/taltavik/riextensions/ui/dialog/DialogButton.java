/*
 * Holds one button's label and JSON action list; construction throws when "text" or "actions" is
 * missing.
 */
package com.taltavik.riextensions.ui.dialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DialogButton {
    String text;
    JSONArray actions;

    DialogButton(JSONObject dialogButton) throws JSONException {
        this.text = dialogButton.getString("text");
        this.actions = dialogButton.getJSONArray("actions");
    }
}
