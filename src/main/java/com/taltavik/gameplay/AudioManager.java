package com.taltavik.gameplay;

import java.util.Iterator;

import com.taltavik.engine2.KeyValueMap;
import com.taltavik.engine2.PlatformService;
import com.taltavik.engine2.SoundClip;

/**
 * Static registry of sound clips keyed by the GameConstants sound keys. Every public method checks
 * for a null map, so they are harmless before loadSounds and after releaseAll.
 */
public final class AudioManager {

    public static KeyValueMap sounds;
    static int soundCount = 0;

    public static void loadSounds() {

        PlatformService.isSupported();
        sounds = new KeyValueMap();
        try {
            loadSound(GameConstants.state1, "/Audio/GamePlay/Run.ogg");
            loadSound(GameConstants.state3, "/Audio/GamePlay/destroy.ogg");
            loadSound(GameConstants.state4, "/Audio/GamePlay/jump.ogg");
            loadSound(GameConstants.state6, "/Audio/GamePlay/Dash.ogg");
            loadSound(GameConstants.state9, "/Audio/GamePlay/coin.ogg");
            loadSound(GameConstants.state7, "/Audio/GamePlay/power_up.ogg");
            loadSound(GameConstants.state8, "/Audio/GamePlay/gem.ogg");
            loadSound(GameConstants.state2, "/Audio/GamePlay/chkpt.ogg");
            loadSound(GameConstants.state10, "/Audio/GamePlay/Player_die.ogg");
            loadSound(GameConstants.state11, "/Audio/GamePlay/gameover.ogg");
            loadSound(GameConstants.state5, "/Audio/GamePlay/levelcleared.ogg");

            loadSound(GameConstants.state12, "/Audio/GamePlay/horse_whinny12.ogg");


        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Any clip already under this key is removed first, so calling loadSounds again replaces
     * clips. A clip that fails to load is only logged, its key stays absent, and play and stop
     * skip it.
     */
    private static void loadSound(Object key, String path) {

        PlatformService.isSupported();
        if (sounds != null) {
            sounds.remove(key);
        }

        try {
            sounds.put(key, new SoundClip(path));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void play(Object key) {
        PlatformService.isSupported();

        if (sounds != null) {

            SoundClip sound = ((SoundClip) sounds.get(key));
            if (sound != null)
                sound.play();

        }
    }

    public static void stop(Object key) {
        PlatformService.isSupported();

        if (sounds != null) {
            SoundClip sound = ((SoundClip) sounds.get(key));
            if (sound != null) {
                // The playing flag is cleared here by hand because isPlaying reports this flag
                // rather than asking the sound.
                sound.playing = false;
                sound.sound.stop();

            }


        }

    }

    public static void releaseAll() {
        if (sounds != null) {
            KeyValueMap map = sounds;
            // Values are copied into an array first, and then each clip is disposed from the copy
            // rather than during iteration.
            Iterator iterator = map.map.values().iterator();
            Object[] values = new Object[map.map.size()];
            int index = 0;
            while (iterator.hasNext()) {
                values[index] = iterator.next();
                index++;
            }
            for (int i = 0; i < values.length; i++) {
                ((SoundClip) values[i]).release();
            }
            sounds.map.clear();
            // From here on, play, stop and isPlaying do nothing until loadSounds runs again.
            sounds = null;
        }
    }

    public static boolean isPlaying(Object key) {
        if (sounds == null) {
            return false;
        }
        SoundClip sound = (SoundClip) sounds.get(key);
        return sound != null ? sound.playing : false;
    }

}
