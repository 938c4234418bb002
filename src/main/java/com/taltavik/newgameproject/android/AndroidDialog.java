/*
 * Android implementation of the engine's PlatformBridge. It reports the app label, version code
 * and device model, forwards session start, session end and events to AnalyticsManager, and shows
 * a blocking choice dialog. showDialog builds a text view plus one button per name, shows the
 * dialog on the UI thread, then polls the static selected field every 50 ms until onClick stores
 * the pressed button's index. It has to be called off the UI thread, since the polling loop would
 * otherwise keep the click from being delivered.
 */
package com.taltavik.newgameproject.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.buongiorno.wrapper.util.Utils;
import com.taltavik.engine2.PlatformBridge;
import com.taltavik.engine2.PlatformService;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.config.Flags;
import com.taltavik.riextensions.utilities.KeyValueDictionary;

public final class AndroidDialog extends Flags implements View.OnClickListener, PlatformBridge {
    /**
     * Static and overwritten by each constructor; it must be an Activity, because the constructor
     * and showDialog both cast it.
     */
    public static Context appContext;
    int screenWidth;
    int screenHeight;
    Dialog dialog;
    /**
     * Index chosen in onClick, or -1 while no choice has been made; volatile so the polling thread
     * sees the write made on the UI thread.
     */
    static volatile int selected = -1;
    Button[] buttons;
    String lastMessage = "";

    public AndroidDialog(Context context) {
        appContext = context;

        dialog = new Dialog(appContext);
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) appContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    @Override
    public String getGameName() {
        return appContext.getString(appContext.getApplicationInfo().labelRes);
    }

    @Override
    public String getGameVersion() {
        // Stays -1 if the package lookup throws, because the exception is swallowed, so the method
        // then returns "-1".
        int versionCode = -1;
        try {
            PackageInfo pi = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            Utils.filterPackageInfo(pi);
            versionCode = pi.versionCode;

        } catch (Exception ex) {
        }
        return versionCode + "";
    }

    @Override
    public int showDialog(final String title, final String message, final String[] names) {

        // Reset before building the dialog, so a value left from an earlier dialog cannot end this
        // wait at once.
        selected = -1;

        // set title
        dialog.setTitle(title);

        // create the root container
        LinearLayout dialogContainer = new LinearLayout(appContext);
        dialogContainer.setOrientation(LinearLayout.VERTICAL);

        // create the container for the buttons
        LinearLayout buttonContainer = new LinearLayout(appContext);
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // the container for the text
        TextView textContainer = new TextView(appContext);
        // Sizes scale with screen width. For example, 1080 px wide gives text size 27, a text
        // height of 270 and padding of 27.
        textContainer.setTextSize(screenWidth / 40);
        textContainer.setText(message);
        textContainer.setHeight(screenWidth * 1 / 4);
        textContainer.setPadding(screenWidth / 40, 0, screenWidth / 40, screenWidth / 40);

        dialogContainer.addView(textContainer);

        // display the custom buttons at the bottom of the dialog
        buttons = new Button[names.length];
        for (int i = 0; i < names.length; i++) {
            buttons[i] = new Button(appContext);
            buttons[i].setId(i);
            buttons[i].setText(names[i]);
            // Width 0 with the same weight on every button splits the row evenly, whatever the
            // number of names.
            buttons[i].setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, .5f));
            buttons[i].setOnClickListener(this);

            buttonContainer.addView(buttons[i]);
        }

        dialogContainer.addView(buttonContainer);

        dialog.setContentView(dialogContainer);
        // The dialog cannot be cancelled, so only a button press ends the wait in showDialog.
        dialog.setCancelable(false);

        ((Activity) appContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });

        while (selected == -1) {
            PlatformService.sleep(50);
        }

        return selected;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only buttons from the current dialog match; selected is written before dismiss, and that
        // write ends the polling loop in showDialog.
        for (int i = 0; i < buttons.length; i++) {
            if (id == buttons[i].getId()) {
                selected = i;
                dialog.dismiss();
                break;
            }
        }
    }

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public void initialize() {
        // Starts the analytics session that close ends.
        AnalyticsManager.startSession();
    }

    @Override
    public void close() {
        AnalyticsManager.endSession();
    }

    @Override
    public void trackEvent(String type, KeyValueDictionary dictionary) {
        AnalyticsManager.sendEvent(type, dictionary);
    }
}
