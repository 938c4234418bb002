/*
 * The start command (see README): starts AndroidLauncher under Robolectric with the host
 * stand-ins and the server stand-in, then plays an input script (-Dscript=FILE) or waits
 * -Dtime=MS, printing each screen the game shows and the game's log.
 * Optional: -Dnotification=FILE (the launching intent's "notification" extra),
 * -Dadconfig=FILE (the ad config the server stand-in answers with).
 */
package com.taltavik.host;

import android.content.Intent;

import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.riextensions.ExtensionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() throws Exception {
        ServerStandIn.start();
        String adConfig = System.getProperty("adconfig");
        if (adConfig != null) {
            ServerStandIn.adConfig = read(adConfig);
            ExtensionManager.adApiUrl = ServerStandIn.AD_CONFIG_URL;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidLauncher.class);
        String notification = System.getProperty("notification");
        if (notification != null) intent.putExtra("notification", read(notification));
        String script = System.getProperty("script");
        List<String> lines = script != null ? Files.readAllLines(Paths.get(script))
                : Collections.singletonList("wait " + System.getProperty("time", "8000"));
        GameHost host = GameHost.start(intent);
        host.run(lines);
        host.stop();
        ServerStandIn.stop();
    }

    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }
}
