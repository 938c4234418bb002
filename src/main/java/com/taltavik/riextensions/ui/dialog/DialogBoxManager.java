/*
 * Receives a dialog notification as JSON, may keep it in shared preferences, then shows whatever
 * PushMessageManager.filterNotification("dialog") returns. receiveDialog stores STICKY dialogs
 * under the key "dialog" and starts a worker thread that parses the filtered result. The worker
 * hands that result to a second thread, kept in dialogThread, which waits the optional delay and
 * calls showDialog; a new display interrupts a live earlier one. showDialog builds labels and a
 * listener for showButtonDialog, which creates a DialogBox on the main thread, and a click runs
 * that button's actions on a new thread.
 */
package com.taltavik.riextensions.ui.dialog;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.push.PushMessageManager;
import com.taltavik.riextensions.ui.dialog.box.DialogBox;
import com.taltavik.riextensions.utilities.DeviceUtility;
import com.taltavik.riextensions.utilities.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DialogBoxManager {

    /**
     * The latest delayed-display thread; volatile so each worker thread sees the reference the
     * previous worker wrote.
     */
    public static volatile Thread dialogThread;

    /*
     * Methods
     */

    public static void receiveDialog(JSONObject dialog) {
        logMessage("receivedNewDialog(" + dialog + ")");

        try {
            // A missing "notification_type" throws here and is caught at the end, so no worker is
            // started and nothing is shown.
            String dialogType = dialog.getString("notification_type");

            if (dialogType.equals("STICKY")) {
                // Re-read after each failed attempt below, so a retry uses the current
                // ExtensionManager.context.
                ContextWrapper context = (ContextWrapper) ExtensionManager.context;
                SharedPreferences preferences = null;

                logMessage("isAppInForeground : " + ExtensionManager.resumed);
                // Up to six attempts: tries goes 1..6 after each increment and the loop stops once
                // it passes 5, with a two-second pause after each failure.
                int tries = 0;
                do {
                    try {
                        preferences = context.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DeviceUtility.sleep(2000);
                        context = (ContextWrapper) ExtensionManager.context;
                    }
                    tries++;
                } while (preferences == null && tries <= 5);

                try {
                    JSONObject oldDialog = null;
                    // When the stored dialog has the same signature it is kept as is and the
                    // incoming one is not written, so a resend does not overwrite the stored copy.
                    if (preferences.contains("dialog")) {
                        oldDialog = new JSONObject(preferences.getString("dialog", null));
                        if (!oldDialog.getString("signature").equals(dialog.getString("signature"))) {
                            PushMessageManager.processPromoAnimations(oldDialog, "dialog");
                            oldDialog = null;
                        }
                    }

                    if (oldDialog == null) {
                        // commit writes synchronously, so the value is in place before the worker
                        // below starts filtering.
                        preferences.edit().putString("dialog", dialog.toString()).commit();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (dialogType.equals("NON-STICKY")) {
            }

            // Filtering and scheduling run off the caller's thread.
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        logMessage("processNotifications(" + "dialog" + ")");

                        JSONObject toProcess = null;
                        try {
                            // The dialog shown is this filtered result, not necessarily the dialog
                            // argument; an unparseable result leaves toProcess null and nothing is
                            // shown.
                            String filteredDialog = PushMessageManager.filterNotification("dialog");
                            logMessage("String to be Processed : " + filteredDialog);
                            toProcess = new JSONObject(filteredDialog);
                            logMessage("notificationToPrecess : " + toProcess);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (toProcess != null) {
                            final JSONObject pending = toProcess;
                            try {
                                // Only a display that is still waiting on its delay can be
                                // cancelled this way; one already past the interrupt check still
                                // shows.
                                if (dialogThread != null && dialogThread.isAlive()) {
                                    dialogThread.interrupt();
                                }
                                dialogThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // "delay" is read as a string and parsed as an int,
                                            // for example "3000" passes 3000; a missing or
                                            // non-numeric value skips the wait.
                                            DeviceUtility.sleep(Integer.parseInt(pending.getString("delay")));
                                        } catch (Exception e) {
                                            //No delay has been set - show message immediately
                                        }
                                        // A newer dialog interrupted the delay: this one is cancelled.
                                        if (Thread.currentThread().isInterrupted()) {
                                            return;
                                        }

                                        try {
                                            showDialog(pending);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                dialogThread.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            worker.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decrements "maximum_launch_count" in place, saves the whole dialog under "dialog" and
     * reports whether the count went below zero. Example: "1" becomes 0, is saved and gives false;
     * a later call on the saved 0 gives -1 and true. A missing or non-numeric count leaves result
     * true.
     */
    public static boolean isLaunchCountExhausted(JSONObject dialog) {
        boolean result = true;
        try {
            int launchCount = Integer.parseInt(dialog.getString("maximum_launch_count"));

            launchCount--;

            dialog.put("maximum_launch_count", launchCount);
            DeviceUtility.saveString("dialog", dialog.toString());

            result = (launchCount < 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void showDialog(JSONObject dialog) {
        logMessage("startURLOnUIThread(" + dialog + ")");

        String title = "Rendered Ideas";
        String message = "";

        // Each is read on its own: a missing "title" keeps its default and the body is still read;
        // if only "body" is missing, the title is kept
        // and the message stays empty.
        try {
            title = dialog.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            message = dialog.getString("body");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Read the button data
        DialogButton[] buttons = null;
        // If "buttons" is missing or not an array, a single OK button is used whose only action is
        // "dismiss" on the "ui" thread.
        // An entry that cannot be read as a button falls back to it too.
        try {
            // A missing or non-array "buttons" throws here and the catch below substitutes the
            // default button. An empty array gives a dialog with no buttons.
            JSONArray buttonArray = dialog.getJSONArray("buttons");
            buttons = new DialogButton[buttonArray.length()];
            for (int i = 0; i < buttonArray.length(); i++) {
                try {
                    buttons[i] = new DialogButton(buttonArray.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Rethrowing makes one unreadable entry replace the whole array; otherwise its
                    // slot would stay null and the label loop below would fail on it.
                    throw e;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

            // Error while reading, add a default button
            try {
                buttons = new DialogButton[]{new DialogButton(new JSONObject("{\n" +
                        "        \"text\": \"OK\",\n" +
                        "        \"actions\": [\n" +
                        "          {\n" +
                        "            \"type\": \"dismiss\",\n" +
                        "            \"thread\": \"ui\"\n" +
                        "          }\n" +
                        "        ]\n" +
                        "      }"))};
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // Labels keep the button order, so the index passed back on a click selects the matching
        // DialogButton.
        String[] buttonLabels = new String[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            buttonLabels[i] = buttons[i].text;
        }

        // An effectively final copy is needed so the anonymous listener can read it.
        final DialogButton[] finalButtons = buttons;
        showButtonDialog(-1, title, message, buttonLabels, new ButtonListener() {
            @Override
            public void onButtonClicked(int buttonIndex) {
                final DialogButton button = finalButtons[buttonIndex];
                // Actions run on a new thread because the listener is called from the dialog's
                // click handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PushMessageManager.doActions(button.actions, false);
                    }
                }).start();
            }
        });
    }

    /**
     * The DialogBox constructor inflates views, so construction and show are posted to the main
     * thread; passing null runnables leaves clicks to the listener.
     */
    public static void showButtonDialog(final int dialogId, final String title, final String msg, final String[] buttonLabels, final ButtonListener listener) {
        DeviceUtility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DialogBox dialogBox = new DialogBox(dialogId, title, msg, buttonLabels, null, listener);
                dialogBox.show();
            }
        });
    }

    /**
     * Prefixes every line so this class's output can be told apart in the shared log.
     */
    public static void logMessage(String message) {
        Logger.log("DialogBoxManager >>> " + message);
    }

}
