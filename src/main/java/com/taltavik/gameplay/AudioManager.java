/*
 * Keeps one static map from sound keys to clips. loadSounds fills the map from fixed .ogg resource
 * paths, play, stop and isPlaying look clips up by key, and releaseAll frees the clips. Every
 * lookup checks sounds for null first, so play and stop do nothing and isPlaying returns false
 * before loadSounds runs or after releaseAll. Calling loadSounds again replaces the map with a
 * fresh one.
 */
package com.taltavik.gameplay;

import java.util.Iterator;

import com.taltavik.engine2.KeyValueMap;
import com.taltavik.engine2.PlatformService;
import com.taltavik.engine2.SoundClip;

public final class AudioManager {

    /**
     * Shared clip table keyed by the GameConstants sound keys; null until loadSounds runs and null
     * again after releaseAll.
     */
    public static KeyValueMap sounds;
    static int soundCount = 0;

    public static void loadSounds() {

        PlatformService.isSupported();
        sounds = new KeyValueMap();
        // loadSound catches failures from building each clip itself, so a missing file leaves only
        // that key absent and the remaining sounds still load.
        try {
            loadSound(GameConstants.SOUND_RUN, "/Audio/GamePlay/Run.ogg");
            loadSound(GameConstants.SOUND_DESTROY, "/Audio/GamePlay/destroy.ogg");
            loadSound(GameConstants.SOUND_JUMP, "/Audio/GamePlay/jump.ogg");
            loadSound(GameConstants.SOUND_DASH, "/Audio/GamePlay/Dash.ogg");
            loadSound(GameConstants.SOUND_COIN, "/Audio/GamePlay/coin.ogg");
            loadSound(GameConstants.SOUND_POWER_UP, "/Audio/GamePlay/power_up.ogg");
            loadSound(GameConstants.SOUND_GEM, "/Audio/GamePlay/gem.ogg");
            loadSound(GameConstants.SOUND_CHECKPOINT, "/Audio/GamePlay/chkpt.ogg");
            loadSound(GameConstants.SOUND_PLAYER_DIE, "/Audio/GamePlay/Player_die.ogg");
            loadSound(GameConstants.SOUND_GAME_OVER, "/Audio/GamePlay/gameover.ogg");
            loadSound(GameConstants.SOUND_LEVEL_CLEARED, "/Audio/GamePlay/levelcleared.ogg");

            loadSound(GameConstants.SOUND_WHINNY, "/Audio/GamePlay/horse_whinny12.ogg");


        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes any earlier entry for key, then stores a new clip; if the SoundClip constructor
     * throws, the key stays absent and a later play on it does nothing.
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

    /**
     * An unknown key or an unloaded table is ignored without error.
     */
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
                // The playing flag is cleared alongside stopping the underlying sound, because
                // isPlaying reads that flag.
                sound.playing = false;
                sound.sound.stop();

            }


        }

    }

    public static void releaseAll() {
        if (sounds != null) {
            // Copies the values into an array, releases each clip, then clears the map and nulls
            // the table, so play and stop do nothing until loadSounds runs again.
            KeyValueMap map = sounds;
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
            sounds = null;
        }
    }

    public static boolean isPlaying(Object key) {
        if (sounds == null) {
            return false;
        }
        SoundClip sound = (SoundClip) sounds.get(key);
        // A missing key reports false; otherwise the clip's own playing flag is returned.
        return sound != null ? sound.playing : false;
    }

}
