/*
 * Loads one libGDX Sound from an internal file, plays or stops it at a 0–100 volume level, and
 * keeps a static count of clips loaded and not yet released.
 */
package com.taltavik.engine2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;

public final class SoundClip
{
    /**
     * this counts the number of instances of SoundClip
     */
    public static int instanceCount = 0;
    public boolean playing = false;
    int volumeLevel;
    public Sound sound;
    String path;
    int loadCount;

    public SoundClip(String path)
    {
        // Internal file paths are relative, so a leading slash is stripped.
        if (path.startsWith("/"))
        {
            path = path.substring(1);
        }
        this.volumeLevel = 100;
        this.path = path;
        loadCount = 1;
        Log.log("Loading..." + path, (short) 1);
        sound = Gdx.audio.newSound(Gdx.files.internal(path));
        this.volumeLevel = 100;
        instanceCount++;
    }

    public final void play()
    {
        playing = true;
        // Maps the 0–100 level onto libGDX's 0–1 scale, so 100 gives 1.0.
        sound.play(volumeLevel / 100f);
    }

    /**
     * Disposes the sound and decrements instanceCount; play and stop must not be called
     * afterwards, since sound is then null.
     */
    public final boolean release()
    {
        sound.pause();
        sound.dispose();

        sound = null;
        instanceCount--;
        return true;
    }

    public final void stop()
    {
        playing = false;
        sound.stop();
    }
}
