/*
 * Non-cancellable Android dialog with a title, a message and one button per label, built on
 * ExtensionManager.context. The constructor applies the window settings, loads a font from assets
 * for all text and inflates the buttons, each with its index as view id. A click plays a sound,
 * animates the button, reports its index to the listener or runs the runnable at that index, then
 * dismisses about 100 ms later from a background thread. show does nothing while the activity is
 * finishing.
 */
package com.taltavik.riextensions.ui.dialog.box;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltavik.riextensions.R;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialog.ButtonListener;
import com.taltavik.riextensions.ui.dialog.Displayable;
import com.taltavik.riextensions.utilities.Logger;

public final class DialogBox extends Dialog implements View.OnClickListener, Displayable {

    TextView title, message;
    /**
     * Same order as buttonLabels; each button's view id equals its index here.
     */
    Button[] buttons;
    String buttonLabels[];
    Animation buttonAnimation;
    Context context;
    Typeface font;

    /**
     * Used only when listener is null; index i runs for button i.
     */
    Runnable[] actionRunnables;
    int dialogId;

    ButtonListener listener;

    /**
     * @param actionRunnables - if no runnables needed, just pass null
     */
    public DialogBox(int dialogId, String title, String message, String buttonLabels[], Runnable[] actionRunnables, ButtonListener listener) {
        // show and onClick cast ExtensionManager.context to Activity, so it has to be one for the
        // dialog to appear.
        super((Context) ExtensionManager.context);
        this.dialogId = dialogId;
        this.actionRunnables = actionRunnables;
        // With both off, back and outside touches do nothing; only a button click closes the
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        context = (Context) ExtensionManager.context;
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_dialog_box);
        // Colour 0 is fully transparent, so only the layout's own background is drawn.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = this.getWindow();
        lp.copyFrom(window.getAttributes());
        // Large devices keep the default window size; others stretch to full width with height
        // fitted to content.
        if (!context.getResources().getBoolean(R.bool.isDeviceLarge)) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        font = Typeface.createFromAsset(context.getAssets(), "donotdelete/dialog_font.ttf");
        this.title = (TextView) findViewById(R.id.title);
        this.message = (TextView) findViewById(R.id.message);

        this.title.setTypeface(font, Typeface.BOLD);
        this.message.setTypeface(font);
        this.title.setText(title);
        this.message.setText(message);

        buttonAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_button);

        buttons = new Button[buttonLabels.length];
        this.buttonLabels = buttonLabels;

        this.listener = listener;

        addButtons();
    }

    private void addButtons() {
        LinearLayout buttonPanel = ((LinearLayout) findViewById(R.id.buttonPanel));

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels; equal weights split spare row width evenly between buttons.
        buttonParams.setMargins(10, 10, 10, 10);
        buttonParams.weight = 0.5f;

        buttons = new Button[buttonLabels.length];

        Button button;
        for (int i = 0; i < buttonLabels.length; i++) {
            // Inflated with no parent, so the layout root's params are dropped; setLayoutParams
            // below supplies them.
            button = (Button) Button.inflate(context, R.layout.layout_button, null);
            // onClick maps the clicked view back to its position through this id.
            button.setId(i);
            button.setTypeface(font);
            button.setText(buttonLabels[i]);
            button.setLayoutParams(buttonParams);
            button.setOnClickListener(this);

            buttonPanel.addView(button);
            buttons[i] = button;
        }
    }

    @Override
    public void show() {
        // Showing a dialog for an activity that is finishing can fail with a bad window token, so
        // it is skipped.
        if (!((Activity) context).isFinishing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /*
     * View.Onclick Implementation
     */

    @Override
    public void onClick(View v) {
        int id = v.getId();
        try {
            // A new MediaPlayer is created per click; a sound failure is logged and the click
            // still proceeds.
            // It is released once the sound completes.
            MediaPlayer player = MediaPlayer.create((Activity) ExtensionManager.context, R.raw.button_click);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                }
            });
            player.start();
        } catch (Exception e) {
            Logger.log("Error while playing DialogBox button click sound");
            e.printStackTrace();
        }

        for (int i = 0; i < buttons.length; i++) {
            if (id == buttons[i].getId()) {
                v.startAnimation(buttonAnimation);
                // The listener takes precedence. Without one, a button past the end of
                // actionRunnables runs nothing: three buttons and two runnables leave the third
                // with no action, yet it still dismisses.
                if (listener != null) {
                    listener.onButtonClicked(i);
                } else if (actionRunnables != null && actionRunnables.length - 1 >= i) {
                    actionRunnables[i].run();
                }

                // The short pause gives the click animation a moment before the dialog closes;
                // Dialog.dismiss posts itself to the dialog's handler when called off its thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                        dismiss();
                    }

                }).start();
                // Stops after the first matching button.
                return;
            }
        }
    }
}
