/*
 * Android activity hosting the game. onCreate wraps an AndroidDialog bridge in a GameApplication,
 * embeds the libGDX view in a RelativeLayout and passes that layout and a settings dictionary to
 * ExtensionManager. The other lifecycle callbacks call the superclass and then ExtensionManager.
 * The back key also reaches the engine GameManager once the game manager exists.
 */
package com.taltavik.newgameproject.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.taltavik.engine.GameManager;
import com.taltavik.engine2.GameApplication;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.KeyValueDictionary;

public class AndroidLauncher extends AndroidApplication {
    GameApplication gameApplication;
    RelativeLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        KeyValueDictionary dictionary = new KeyValueDictionary();
        // The dictionary carries the flurry_key setting that ExtensionManager.initialize receives.
        dictionary.putValue("flurry_key", "YOUR_FLURRY_API_KEY");

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = true;
        config.useCompass = false;
        // AndroidDialog takes this activity as its context and casts it to Activity for screen
        // metrics and UI-thread work.
        gameApplication = new GameApplication(new AndroidDialog(this));

        View libgdxView = initializeForView(gameApplication, config);

        layout = new RelativeLayout(this);
        layout.addView(libgdxView);
        setContentView(layout);

        // ExtensionManager is initialized after the layout holding the game view becomes the
        // content view.
        ExtensionManager.initialize(this, dictionary, layout);
    }

    @Override
    public void onBackPressed() {
        // GameManager.onBackKey is called only once gameApplication has a game manager, while
        // ExtensionManager gets the back key in every case.
        if (gameApplication.gameManager != null)
            GameManager.onBackKey();

        ExtensionManager.onBackKey();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExtensionManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExtensionManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExtensionManager.onExit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ExtensionManager.onForeground();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            // Exceptions thrown by the superclass on a focus change are printed, not rethrown.
            super.onWindowFocusChanged(hasFocus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
