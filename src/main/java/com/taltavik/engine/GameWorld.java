/*
 * Holds the global scene for a level: a static object list, a static message queue, and the hero
 * and explosion actors, which are handed to LevelScreen.instance on construction. render draws the
 * object list, then the hero, then the explosion, then queued message text, in that order.
 * renderOverlay draws only the Banner singleton. resetState restores static gameplay flags and
 * counters spread over several gameplay classes. A constructor call must come before render or
 * renderOverlay, because it creates the shared list and queue, and each call replaces them.
 */
package com.taltavik.engine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine2.ItemList;
import com.taltavik.engine2.Log;
import com.taltavik.gameplay.IdleActor;
import com.taltavik.gameplay.Banner;
import com.taltavik.gameplay.GemPickup;
import com.taltavik.gameplay.Hazard;
import com.taltavik.gameplay.LevelData;
import com.taltavik.gameplay.LevelScreen;
import com.taltavik.gameplay.MainMenuScreen;
import com.taltavik.gameplay.Enemy;
import com.taltavik.gameplay.CheckpointTrigger;

public final class GameWorld {

    /**
     * This is a raw list shared through static access; render casts every element to Actor, so
     * only Actor subclasses may be added.
     */
    public static ItemList gameObjects;
    public static MessageQueue messageQueue;
    public static boolean paused;
    /**
     * Holds the most recently constructed world, because each constructor call overwrites it.
     */
    public static GameWorld instance;

    /**
     * The full class name is needed because that class has the same simple name as this one.
     */
    public com.taltavik.gameplay.GameWorld hero;

    public IdleActor explosion;

    static {
        paused = false;
    }

    public GameWorld() {
        // Each construction replaces the static list and queue, so objects and messages from an
        // earlier world are dropped.
        GameWorld.instance = this;
        GameWorld.gameObjects = new ItemList<>();
        GameWorld.messageQueue = new MessageQueue();
        this.hero = new com.taltavik.gameplay.GameWorld();
        Log.logRaw("unicorn object" + this.hero);
        this.explosion = new IdleActor();
        // LevelScreen.instance must already exist; the new hero and explosion are handed to it here.
        LevelScreen.instance.hero = this.hero;
        LevelScreen.instance.explosion = this.explosion;
        Enemy.resetBob();
    }

    /**
     * Draw order is game objects, then the hero, then the explosion only while Hazard.collided is set,
     * then queued messages on top. Actors with id 444 are skipped here.
     */
    public final void render(final PolygonSpriteBatch batch) {
        for (int i = 0; i < GameWorld.gameObjects.items.size(); ++i) {
            final Actor actor = (Actor) GameWorld.gameObjects.get(i);
            if (actor.id != 444) {
                actor.paint(batch);
            }
        }
        this.hero.paint(batch);
        if (Hazard.collided) {
            this.explosion.paint(batch);
        }
        // Text is drawn after all actors so it appears above them. If the font is missing, the
        // loop stops at the first message with a warning, so no text is drawn in that call.
        final MessageQueue queue = GameWorld.messageQueue;
        for (int i = 0; i < queue.messages.items.size(); ++i) {
            final Message message = (Message) queue.messages.get(i);
            if (queue.font == null) {
                Log.log("Warning!!! MessageFont is not set in MessageQueue.cs", (short) 2);
                break;
            }
            // message positions are stored scaled by 1000
            queue.font.drawTinted(message.text, batch, (int) (message.position.x / 1000.0f),
                    (int) (message.position.y / 1000.0f), 255, 255);
        }
    }

    /**
     * Paints Banner.instance only while it is in the object list; otherwise nothing is drawn.
     */
    public static void renderOverlay(final PolygonSpriteBatch batch) {
        // The lookup uses an index so the banner is drawn only while it is in the list; the
        // element painted is the one that was found.
        final ItemList gameObjects = GameWorld.gameObjects;
        final Banner banner = Banner.instance;
        final int index = gameObjects.items.indexOf(banner);
        if (index != -1) {
            ((Actor) GameWorld.gameObjects.get(index)).paint(batch);
        }
    }

    /**
     * Puts the static game state back to its start values, e.g. hero speed 10, revive cost 10, level 1,
     * sound on. Game objects are not cleared.
     */
    public static void resetState() {
        LevelScreen.score = 0.0f;
        LevelScreen.touchConsumed = false;
        LevelScreen.totalGems = 0;
        LevelScreen.totalObstacles = 0;
        LevelScreen.gemsBonus = false;
        LevelScreen.obstaclesBonus = false;
        LevelScreen.allLivesBonus = false;
        LevelScreen.coinsCollected = 0;
        LevelScreen.reviveCost = 10;
        com.taltavik.gameplay.GameWorld.started = false;
        com.taltavik.gameplay.GameWorld.survival = false;
        com.taltavik.gameplay.GameWorld.debugMode = false;
        com.taltavik.gameplay.GameWorld.speed = 10;
        com.taltavik.gameplay.GameWorld.gravity = 0.9f;
        com.taltavik.gameplay.GameWorld.distance = 0;
        com.taltavik.gameplay.GameWorld.spawnCounter = 0;
        com.taltavik.gameplay.GameWorld.invincible = false;
        com.taltavik.gameplay.GameWorld.shieldActive = false;
        CheckpointTrigger.saved = false;
        CheckpointTrigger.savedGems = 0;
        CheckpointTrigger.savedBrokenObstacles = 0;
        CheckpointTrigger.savedCoins = 0;
        Banner.arrived = false;
        ArrayUtils.reset();
        LevelData.currentLevel = 1;
        LevelData.maxLevel = 0;
        LevelData.unlockedLevels = 0;
        // When arcadeMode is false, the next TileMap that is built reads the fixed-size grid file
        // instead of a text map.
        MainMenuScreen.soundOn = true;
        // When survivalMode is false, the spawn-tile jump in TileMap.drawVisible is off and spawn
        // tiles are drawn as checkpoint images.
        MainMenuScreen.survivalMode = false;
        MainMenuScreen.arcadeMode = false;
        Hazard.pending = false;
        Hazard.brokenObstacles = 0;
        Hazard.active = false;
        // Clearing collided also stops render from drawing the explosion.
        Hazard.collided = false;
        GemPickup.collected = false;
        GemPickup.gemCount = 0;
    }
}
