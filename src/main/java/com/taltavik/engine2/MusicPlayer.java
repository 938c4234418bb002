/*
 * Wraps one libGDX Music stream loaded from an internal file, looping at full volume, with play,
 * stop, pause and play-if-idle controls. activeCount goes up once per construction and down once
 * per release; GameApplication.create() sets it back to zero.
 */
package com.taltavik.engine2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

public final class MusicPlayer {
    public static int activeCount;
    Music music;
    String path;
    int volume;
    int startPos;

    public MusicPlayer(String path) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        this.volume = 100;
        this.path = path;
        this.startPos = -1;
        this.music = Gdx.audio.newMusic(Gdx.files.internal(path));
        this.music.setLooping(true);
        this.music.setVolume(1.0f);
        activeCount += 1;
    }

    public final boolean release() {
        // Stopping, disposing and then nulling the stream means release must be the last call made
        // on an instance.
        stop();
        this.music.dispose();
        this.music = null;
        activeCount -= 1;
        return true;
    }

    public final void play() {
        this.music.play();
    }

    public final void stop() {
        this.music.stop();
    }

    public final void pause() {
        this.music.pause();
    }

    // Starts playback when the music is not already playing
    public final void ensurePlaying() {
        if (!this.music.isPlaying()) {
            this.music.play();
        }
    }
}
