/*
 * Disposes the textures of images and sprite-frame arrays so that each dispose runs on the main
 * thread. On the main thread the texture is disposed at once. From any other thread the dispose is
 * posted with Gdx.app.postRunnable, and the caller polls the shared done flag every 5 ms until the
 * posted runnable sets it.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.Gdx;
import com.taltavik.engine2.GameApplication;
import com.taltavik.engine2.GameImage;
import com.taltavik.engine2.PlatformService;
import com.taltavik.engine2.SpriteFrame;

final class AssetDisposer {

    /**
     * volatile, so the polling thread sees the write made on the main thread.
     */
    private static volatile boolean done = false;

    public static void disposeImage(GameImage image) {
        if (image != null && Thread.currentThread().getId() == GameApplication.mainThreadId) {
            image.texture.dispose();
            done = true;
        }

        // off the main thread the disposal is posted to it, and this thread waits until it ran
        if (image != null && Thread.currentThread().getId() != GameApplication.mainThreadId) {
            // Cleared before posting, so the wait loop cannot exit on a true left over from an
            // earlier dispose.
            done = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    image.texture.dispose();
                    done = true;
                }
            });

            while (!done) {
                PlatformService.sleep(5);
            }
        }
    }

    /**
     * Null arrays, null entries and null regions are skipped. Off the main thread, each region
     * waits for its own round trip.
     */
    public static void disposeFrames(SpriteFrame frames[]) {
        if (frames != null) {
            for (int i = 0; i < frames.length; i++) {
                SpriteFrame frame = frames[i];
                if (frame != null && frame.region != null) {
                    disposeImage(frame.region);
                }
            }

        }
    }
}
