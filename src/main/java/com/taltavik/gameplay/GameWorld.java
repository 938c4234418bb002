/*
 * Drives the player actor, a unicorn skeleton that runs, jumps once from the ground and once in
 * the air, and dashes across a tile map. Each update ticks the magnet timer and the survival
 * speed-up, applies the jump boost, lands or falls in checkGround, and finds the ground row for
 * the shadow in scanGroundBelow. It then scrolls the map so the unicorn stays between 30% and 40%
 * of the screen height, and tests hazard tiles in checkTileCollision. Much of the state is static
 * and shared with LevelScreen, Banner and Hazard. onAnimationEnd closes the jump curve, the dash
 * and the explosion, and the explosion hands over to the life or game-over flow. The constructor
 * stores itself in instance, so static callers see the most recently built unicorn.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Actor;
import com.taltavik.engine.AnimationController;
import com.taltavik.engine.FrameAnimation;
import com.taltavik.engine.GameManager;
import com.taltavik.engine.Point;
import com.taltavik.engine.Rect;
import com.taltavik.engine.SkeletonAnimation;
import com.taltavik.engine.TileInfo;
import com.taltavik.engine.TileMap;
import com.taltavik.engine2.GameImage;
import com.taltavik.engine2.Log;
import com.taltavik.engine2.PlatformService;
import com.taltavik.engine2.SkeletonAnimator;
import com.taltavik.engine2.SpriteFrame;

import java.io.IOException;

public final class GameWorld extends Actor {
    /**
     * Vertical pixels the map scrolls this update: update sets it to how far position.y passed a
     * scroll limit and adds it to tileMap.scrollY.
     */
    public static int scrollCorrection;
    /**
     * Horizontal pixels added to tileMap.scrollX this update. It is zero after Banner.arrived,
     * while the explosion plays, and after a hazard kills the unicorn.
     */
    public static int scrollStep;
    /**
     * Set when a hazard tile is hit while the shield is up, which also clears shieldActive. Only
     * the constructor resets it here.
     */
    public static boolean shieldHit;
    /**
     * While true, update counts magnetTicks and calls resetMagnet once they pass magnetDuration *
     * 60. A magnetDuration of 5 ends on the 301st update.
     */
    public static boolean magnetActive;
    public static GameImage magnetIcon;
    public static GameImage shadowImage;
    public static Point magnetIconPos;
    public static boolean shieldActive;
    public static AnimationController shieldAnimation;
    public static Point shieldIconPos;
    /**
     * While true, update lowers velocity.y by 0.5 each update, and checkGround adds no gravity.
     */
    public static boolean jumpBoosting;
    /**
     * Overwritten by each constructor call, so it refers to the latest unicorn.
     */
    public static GameWorld instance;
    public static boolean slideLocked = false;
    public static boolean magnetLocked = false;
    /**
     * Base horizontal step per update. The constructor changes it to 10, and survival mode raises
     * it by one at a time up to 13.
     */
    public static int speed = 7;
    /**
     * Overwritten every update: 0.5 while jumpBoosting is set, 0.9 otherwise.
     */
    public static float gravity = 0.7f;
    public static boolean started, survival, debugMode, invincible, spawned, nextLocked, jumpPressed, dashPressed;
    public static int distance, spawnCounter;

    /**
     * Recorded only by a ground jump, and only while LevelScreen.inputEnabled is set.
     */
    long jumpTime;
    /**
     * Counts updates in survival mode and is compared with speedUpSeconds * 60. With 10 seconds,
     * speed rises on the 601st update and the counter starts over.
     */
    public int speedTimer;
    public int magnetTicks;
    public float magnetDuration;

    /**
     * dash ignores any call made within 800 ms of this time, whichever branch would have run.
     */
    private long lastDashTime;
    /**
     * Set by the air jump. It lets dash run once more without checking grounded, jumpReleased or
     * dashHeld.
     */
    private boolean doubleJumpDashReady;
    /**
     * Set by both jumps and cleared on landing. paint uses it to lift the magnet icon 7 pixels
     * higher.
     */
    private boolean jumping;
    private int rightTileId;
    private int topTileId;
    /**
     * Id of the tile checkGround last found under the feet while falling.
     */
    int lastTileId;
    /**
     * Y of the ground tile checkGround last landed on.
     */
    int landingY;
    /**
     * Ground row found by scanGroundBelow. paint draws the airborne shadow from it.
     */
    int groundBelowY;
    boolean grounded;
    boolean dashing;
    boolean groundBelow;
    /**
     * Copy of hitBox.bottom taken in checkGround before the landing test.
     */
    int feetY;

    /**
     * Horizontal step per update when a dash starts. velocity.x holds the horizontal step and
     * velocity.y the vertical velocity, with positive y pointing down.
     */
    int dashSpeed = 15;

    /**
     * speed is raised only while it is at most this value, so the last step takes it from 12 to
     * 13.
     */
    private final int maxSpeedLevel = 12;
    /**
     * Time of the last idle whinny. update compares it with now while input is disabled.
     */
    long lastIdleAnimTime = 1000;
    /**
     * Ten trail pieces drawn before Banner.arrived; boostTrails, with fifty, replaces them
     * afterwards.
     */
    Trail[] normalTrails;
    Trail[] boostTrails;
    public float speedUpSeconds;


    /**
     * Re-armed on every grounded update and consumed by the air jump, so there is at most one air
     * jump per landing.
     */
    boolean jumpAvailable;
    /**
     * Stays false while grounded. It turns true once the unicorn is airborne with jump not held,
     * so an air jump needs a release and then a fresh press.
     */
    boolean jumpReleased;
    /**
     * Re-armed on landing and consumed by the held-button air dash.
     */
    boolean jumpDashAvailable;
    boolean waiting;
    int spareCount;
    Point spareVector;
    /**
     * Y limits of the vertical scroll band. With screenHeight 800 they are 320 (upper, at 0.4) and
     * 240 (lower, at 0.3).
     */
    int scrollUpperLimit;
    int scrollLowerLimit;

    /**
     * Builds the skeleton, trails, shield frames and images, and stores this in instance. It also
     * sets the static speed to 10 and clears shieldHit, so creating a unicorn changes shared
     * state.
     */
    public GameWorld() {
        velocity = new Point();
        instance = this;
        id = 333;
        normalTrails = Trail.createTrails(10);
        boostTrails = Trail.createTrails(50);
        // Starts at the 15.0 fall cap. With no tile below, checkGround's cap branch then switches
        // to the falling animation at once.
        velocity.y = 15.0f;
        GameWorld.speed = 10;
        animation = new SkeletonAnimation(this, "UnicornSkeleton");
        GameConstants.loadAnimations();
        shieldAnimation = new FrameAnimation(this);
        magnetIcon = new GameImage("magnet/MagnetIcon.png");
        GameWorld.shadowImage = new GameImage("/GameObjects/Unicorn/shadow.png");
        // If the shield frames fail to load, the exception is printed and construction goes on
        // without them.
        try {
            shieldAnimation.addAnimation(SpriteFrame.load("/shield/shieldPower"), 200);
        } catch (IOException e) {
            e.printStackTrace();
        }
        magnetIconPos = new Point();
        shieldIconPos = new Point();
        speedUpSeconds = 10f;
        position = new Point();

        jumpAvailable = false;
        jumpReleased = false;
        jumpDashAvailable = false;
        waiting = false;
        spareCount = 1;
        this.shrinkX = 0;
        this.shrinkY = 0;
        // Dashing switches shrinkX and shrinkY to 60 and 10, and setBounds at the end of update
        // passes them on, so the box follows the dash pose.
        hitBox = new Rect(this, shrinkX, shrinkY); // shrinkX 0 shrinkY 0 non dashing
        velocity.x = GameWorld.speed;
        spareVector = new Point();
        // Cast to int, so an odd screen height truncates. For example, 0.4 * 1001 gives 400.
        this.scrollUpperLimit = (int) (GameManager.screenHeight * 0.4);
        this.scrollLowerLimit = (int) (GameManager.screenHeight * 0.3);
        GameWorld.shieldHit = false;
    }

    /**
     * Clears only slideLocked, magnetLocked and scrollCorrection. speed, shieldActive,
     * magnetActive and the other statics keep their values.
     */
    public static void reset() {
        GameWorld.slideLocked = false;
        GameWorld.magnetLocked = false;
        GameWorld.scrollCorrection = 0;
    }

    /**
     * The first branch jumps from the ground. The second is the single air jump: jumpAvailable is
     * still true from the last grounded update, because the ground jump does not clear it. The air
     * jump also needs jumpReleased and the jump button held again. Neither branch runs while the
     * banner has arrived or the explosion plays.
     */
    public final void jump() {
        if (grounded  &&  !Banner.arrived  &&  animation.animationId != GameConstants.explosionAnim) {
            jumpBoosting = true;
            animation.play(GameConstants.jumpUpAnim, false, -1);
            // Negative is upward: checkGround adds velocity.y to position.y, and gravity increases
            // it.
            velocity.y = -7.0f;
            jumping = true;
            grounded = false;
            dashing = false;
            if(MainMenuScreen.soundOn) AudioManager.play(GameConstants.SOUND_JUMP);
            AudioManager.stop(GameConstants.SOUND_RUN);
            velocity.x = GameWorld.speed;
            // jumpTime is recorded only when input is enabled, although the jump itself happens
            // either way.
            if(LevelScreen.inputEnabled) jumpTime = PlatformService.currentMillis();
        } else if (jumpAvailable  &&  jumpReleased  &&  !Banner.arrived  &&  animation.animationId != GameConstants.explosionAnim) {
            if (LevelScreen.instance.jumpHeld) {

                animation.play(GameConstants.jumpUpAnim, false, -1);
                velocity.y = -7f;
                if(MainMenuScreen.soundOn) AudioManager.play(GameConstants.SOUND_JUMP);
                AudioManager.stop(GameConstants.SOUND_RUN);
                jumpBoosting = true;
                grounded = false;
                dashing = false;
                jumping = true;

                velocity.x = GameWorld.speed;
                jumpAvailable = false;
                // Grants one more dash in the air through dash's third branch.
                doubleJumpDashReady = true; // enable dash after double jump
            }
        }
    }

    /**
     * Starts a dash from the ground, from the air while the dash button is held, or once after an
     * air jump. Every branch sets velocity.x to dashSpeed (15) and plays dashAnim once. The dash
     * then lasts until onAnimationEnd or endDash puts velocity.x back to speed.
     */
    public final void dash() {
        // Cooldown for all three branches. With a last dash at 1000 ms, a call at 1700 returns
        // (700 < 800), and one at 1800 goes on.
        if (PlatformService.currentMillis() - lastDashTime < 800) return ;
        if (grounded  &&  !Banner.arrived  &&  animation.animationId != GameConstants.explosionAnim  &&  animation.animationId != GameConstants.dashAnim) {
            dashing = true;
            velocity.x = dashSpeed;
            Log.logRaw("Dash");
            // Plays once. When onAnimationEnd later receives dashAnim, the dash ends and velocity.x goes
            // back to speed.
            animation.play(GameConstants.dashAnim, false, 1);
            lastDashTime = PlatformService.currentMillis();
            if(MainMenuScreen.soundOn) AudioManager.play(GameConstants.SOUND_DASH);
            AudioManager.stop(GameConstants.SOUND_RUN);
        } else if (jumpDashAvailable  &&  jumpReleased  &&  !Banner.arrived  &&  animation.animationId != GameConstants.explosionAnim  &&  animation.animationId != GameConstants.dashAnim) {
              if (LevelScreen.instance.dashHeld) {
                dashing = true;
                velocity.x = dashSpeed;
                Log.logRaw("jump dash");
                animation.play(GameConstants.dashAnim, false, 1);
                lastDashTime = PlatformService.currentMillis();
                jumpDashAvailable = false;
                  if(MainMenuScreen.soundOn)AudioManager.play(GameConstants.SOUND_DASH);
                AudioManager.stop(GameConstants.SOUND_RUN);

            }
        } else if (doubleJumpDashReady && animation.animationId != GameConstants.dashAnim) {
            dashing = true;
            velocity.x = dashSpeed;
            animation.play(GameConstants.dashAnim, false, 1);
            Log.logRaw("doublejumpDash");
            lastDashTime = PlatformService.currentMillis();
            doubleJumpDashReady = false;
              if(MainMenuScreen.soundOn) AudioManager.play(GameConstants.SOUND_DASH);
            AudioManager.stop(GameConstants.SOUND_RUN);
        }
    }

    /**Applies gravity, then looks up the tile below the unicorn:
     * lands on a ground tile or switches to the falling animation.*/
    private void checkGround() {
        // Does nothing while input is disabled or the explosion plays, so the body neither falls
        // nor lands then.
        if (LevelScreen.inputEnabled  &&  animation.animationId != GameConstants.explosionAnim) {
            // During a dash, position.y and velocity.y stay frozen; only the tile probe below
            // runs.
            if (!dashing) {
                this.position.y += velocity.y;
                // Gravity is held back during the jump boost and once the unicorn is past the
                // right screen edge.
                if (!jumpBoosting && position.x < GameManager.screenWidth) {
                    velocity.y += GameWorld.gravity;
                }
                if (velocity.y > 15.0f) {
                    velocity.y = 15.0f;
                }
            }

            try {
                // Probes one step ahead: at the unicorn's x and at the hitbox bottom shifted by
                // this update's velocity.y.
                TileInfo tile = LevelScreen.instance.tileMap.getTileAt((int)(this.position.x), this.hitBox.bottom + (int) (this.velocity.y));
                this.feetY = this.hitBox.bottom;

                // Only a falling body can land. While velocity.y is zero or negative neither
                // branch runs, and grounded keeps its value.
                if (this.velocity.y > 0.0f) {
                    if (tile != null) {
                        this.lastTileId = tile.tileId;
                        // Only tile ids listed in ShortTables.firstTable count as ground.
                        for (int i = 0; i < ShortTables.groundTileIds.length; i++) {
                            // The first matching id lands the unicorn. The loop then stops, so
                            // duplicate ids in the table make no difference.
                            if (this.lastTileId == ShortTables.groundTileIds[i]) {
                                this.grounded = true;
                                this.landingY = (int) tile.position.y;
                                if (!dashing)
                                    this.animation.play(GameConstants.runAnim, false, -1);
                                // Places position.y half the hitbox height above the tile's y. For
                                // example, a tile y of 600 and a height of 80 give 560.
                                this.position.y = landingY - this.hitBox.getHeight() / 2;
                                break;
                            }
                        }
                    } else if (this.velocity.y == 15.0f) {
                        grounded = false;
                        if (!grounded && !dashing) {
                            AudioManager.stop(GameConstants.SOUND_RUN);
                            // Does not interrupt jumpCurveAnim, whose end in onAnimationEnd leads
                            // into jumpDownAnim.
                            if (this.animation.animationId != GameConstants.jumpCurveAnim && !grounded && animation.animationId != GameConstants.explosionAnim) {
                                this.animation.play(GameConstants.jumpDownAnim, false, -1);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void update() {
        long now;
        if (GameWorld.magnetActive) {
            magnetTicks++;
            // magnetTicks counts updates, and magnetDuration is multiplied by 60 to compare with
            // them.
            if (magnetTicks > magnetDuration * 60) {
                this.resetMagnet();
            }
        }

        if (MainMenuScreen.survivalMode) {
            this.speedTimer++;
            if (this.speedTimer > this.speedUpSeconds * 60 && GameWorld.speed <= maxSpeedLevel) {
                GameWorld.speed += 1;
                Log.logRaw("unicorn speed increase " + GameWorld.speed);
                this.speedTimer = 0;
            }
        }

        // Restarts the run loop only when it is not already playing, so calling it every update
        // does not stack sounds.
        if (this.animation.animationId == GameConstants.runAnim  && !Banner.arrived) {
            if(MainMenuScreen.soundOn && !AudioManager.isPlaying(GameConstants.SOUND_RUN)) AudioManager.play(GameConstants.SOUND_RUN);
        }

        // jump and dash protocol
        if (this.dashing) {
            // The dash values for shrinkX and shrinkY select the dash hitbox at setBounds below.
            this.shrinkX = 60;
            this.shrinkY = 10;
        } else {
            this.shrinkX = 0;
            this.shrinkY = 0;
        }

        // Jump boost: velocity.y drops by 0.5 per update. Starting from -7 it passes -12 after 11
        // updates, then the top-of-jump animation plays and the boost ends.
        if (GameWorld.jumpBoosting) {
            AudioManager.stop(GameConstants.SOUND_RUN);
            this.velocity.y = this.velocity.y - 0.5f;
            GameWorld.gravity = 0.5f;
            if (this.velocity.y < -12) {
                this.animation.play(GameConstants.jumpCurveAnim, false, 1);
                GameWorld.jumpBoosting = false;
            }
        } else {
            GameWorld.gravity = 0.9f;
        }

        // When the boost ends while jumpUpAnim is still showing, this switches to jumpCurve2Anim
        // and clears LevelScreen.touchConsumed.
        if (!this.dashing && LevelScreen.inputEnabled) {
            if (this.animation.animationId == GameConstants.jumpUpAnim && !GameWorld.jumpBoosting) {
                AudioManager.stop(GameConstants.SOUND_RUN);
                this.animation.play(GameConstants.jumpCurve2Anim, false, 1);
                LevelScreen.touchConsumed = false;
            } else if (this.velocity.y >= 7.0f && this.velocity.y < 15.0f && !this.grounded) {
                AudioManager.stop(GameConstants.SOUND_RUN);
            }
        }

        // Landing re-arms the air jump and air dash. In the air, letting go of jump sets
        // jumpReleased, which the air jump requires.
        if (this.grounded) {
            this.jumpReleased = false;
            this.jumpAvailable = true;
            this.jumpDashAvailable = true;
            this.jumping = false;

        } else if (!LevelScreen.instance.jumpHeld) {
            this.jumpReleased = true;
        }

        // rndDelay is drawn again on every update. A draw of 2 gives 5000 ms, so the spawn
        // animation and whinny play once more than 5 s have passed since lastIdleAnimTime.
        if (!LevelScreen.inputEnabled) {
            now = PlatformService.currentMillis();
            int rndDelay  =  (PlatformService.randomInt( 5) + 3) * 1000;
            if (now - this.lastIdleAnimTime > rndDelay)  {
                animation.play(GameConstants.spawnAnim, false, 1);
                AudioManager.play(GameConstants.SOUND_WHINNY);
                this.lastIdleAnimTime = now;
            } else {
                // Leaves a running spawnAnim alone; onAnimationEnd turns it into the idle loop.
                if (animation.animationId != GameConstants.spawnAnim) {
                    animation.play(GameConstants.idleAnim, false, -1);
                }
            }
        }

        LevelScreen.clampBackground();
        // checkGround moves the body first, so scanGroundBelow finds the shadow row from the new
        // position.
        checkGround();
        scanGroundBelow();


        // Keeps the unicorn inside the scroll band by moving the map instead. With an upper limit
        // of 320 and position.y 350, scrollCorrection becomes 30 and position.y 320, and scrollY
        // later grows by 30. Scrolling down stops when scrollY reaches viewHeight - screenHeight,
        // and scrolling up stops at 0.
        if (LevelScreen.inputEnabled) {
            GameWorld.scrollCorrection = 0;
            GameWorld.scrollStep = (int) velocity.x;
            if (animation.animationId != GameConstants.explosionAnim){
            if (!Banner.arrived) {
                if (position.y > scrollUpperLimit && LevelScreen.instance.tileMap.scrollY < LevelScreen.instance.tileMap.viewHeight - GameManager.screenHeight) {
                    GameWorld.scrollStep = (int) velocity.x;
                    GameWorld.scrollCorrection = (int) (position.y - scrollUpperLimit);
                    position.y = scrollUpperLimit;
                    // The background scrolls at a third of the player's step: an velocity.x of 10
                    // moves it 3 pixels.
                    LevelScreen.background.scroll((int) velocity.x  / 3);

                } else if (position.y < scrollLowerLimit && LevelScreen.instance.tileMap.scrollY > 0) {
                    GameWorld.scrollStep = (int) velocity.x;
                    GameWorld.scrollCorrection = (int) (position.y - scrollLowerLimit);
                    position.y = scrollLowerLimit;
                    LevelScreen.background.scroll((int) velocity.x  / 3);

                } else {
                    GameWorld.scrollCorrection = 0;
                    GameWorld.scrollStep = (int) velocity.x;
                    LevelScreen.background.scroll((int) velocity.x  / 3);

                }
            } else {
                // keep the map from scrolling horizontally
                if (position.y > scrollUpperLimit && LevelScreen.instance.tileMap.scrollY < LevelScreen.instance.tileMap.viewHeight - GameManager.screenHeight) {
                    GameWorld.scrollStep = 0;
                    GameWorld.scrollCorrection = (int) (position.y - scrollUpperLimit);
                    position.y = scrollUpperLimit;
                    LevelScreen.background.scroll(0);

                } else if (position.y < scrollLowerLimit && LevelScreen.instance.tileMap.scrollY > 0) {
                    GameWorld.scrollStep = 0;
                    GameWorld.scrollCorrection = (int) (position.y - scrollLowerLimit);
                    position.y = scrollLowerLimit;
                    LevelScreen.background.scroll(0);

                } else {
                    GameWorld.scrollCorrection = 0;
                    GameWorld.scrollStep = 0;
                    LevelScreen.background.scroll(0);
                }
            }
        } else {

            GameWorld.scrollCorrection = 0;
            GameWorld.scrollStep = 0;
        }

            TileMap map = LevelScreen.instance.tileMap;
            // When input is disabled this block is skipped, so the map stays where it is.
            map.scrollX = GameWorld.scrollStep + map.scrollX;
            map.scrollY = map.scrollY + GameWorld.scrollCorrection;
            // Holds the view at the map's right edge. For example, pixelWidth 5000 and screenWidth
            // 800 give a maximum scrollX of 4200.
            if (map.scrollX > map.pixelWidth - GameManager.screenWidth) map.scrollX = map.pixelWidth - GameManager.screenWidth;

        }

        // Uses the hitBox bounds set at the end of the previous update, because setBounds runs
        // only at the end of this method.
        checkTileCollision();
        // After the banner arrives the map stops scrolling sideways, and the unicorn moves across
        // the screen by speed instead.
        if (Banner.arrived) {
            position.x = position.x + GameWorld.speed;
        }
        // Past the right edge, both velocities are cleared, and checkGround also stops adding
        // gravity there.
        if (position.x > GameManager.screenWidth) {
            velocity.y = 0.0f;
            velocity.x = 0.0f;
        }

        try {
            // A dash ignores a pending hazard. Without a shield the unicorn explodes and stops;
            // with one it keeps running at speed.
            if (Hazard.pending) {
                if (!dashing) {
                    if (!GameWorld.shieldActive) {
                        AudioManager.stop(GameConstants.SOUND_RUN);
                        dashing = false;
                        animation.play(GameConstants.explosionAnim, false, 1);
                        if(MainMenuScreen.soundOn && !AudioManager.isPlaying(GameConstants.SOUND_PLAYER_DIE)) AudioManager.play(GameConstants.SOUND_PLAYER_DIE);
                        velocity.x = 0;
                        GameWorld.scrollStep = 0;

                    } else {
                        this.animation.play(GameConstants.runAnim, false, -1);
                        velocity.x = GameWorld.speed;
                    }
                }
            } else if (!dashing) {
                // With no hazard pending and no dash running, horizontal speed is reset to speed every update.
                velocity.x = GameWorld.speed;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        animation.update();
        if (GameWorld.shieldActive) {
            // The shield frames advance only while the shield is shown.
            shieldAnimation.update();
        }

        hitBox.setBounds(this, shrinkX, shrinkY); // shrinkX 0 shrinkY 0 non dashing
        // Both trail sets follow the same offsets; the set used depends only on whether the banner
        // has arrived.
        if (!Banner.arrived) {
            positionTrails(normalTrails);
        } else {
            positionTrails(boostTrails);
        }
    }

    /**Places the trail particles behind the unicorn depending on
     * its current animation*/
    private void positionTrails(Trail[] trails) {
        // Each trail i sits 4 pixels lower than the one before, so ten trails span 36 pixels and
        // fifty span 196. x lies 15 to 30 pixels plus a tenth of the animation width behind the
        // body, depending on the pose.
        for (int i = 0; i < trails.length; i++) {
            if (this.animation.animationId == GameConstants.jumpDownAnim) {
                trails[i].update((int) (position.x - 30 - (this.animation.getWidth() * 0.1f)), (int) (position.y - (this.animation.getHeight() * 0.4f)) + (i * 4));
            } else if (this.animation.animationId == GameConstants.jumpUpAnim) {
                trails[i].update((int) (position.x - 25 - (this.animation.getWidth() * 0.1f)), (int) (position.y + (this.animation.getHeight() * 0.1f)) + (i * 4));
            } else if (this.animation.animationId == GameConstants.jumpCurveAnim) {
                trails[i].update((int) (position.x - 25 - (this.animation.getWidth() * 0.1f)), (int) (position.y - (this.animation.getHeight() * 0.2f)) + (i * 4));

            } else if (this.animation.animationId == GameConstants.jumpCurve2Anim) {
                trails[i].update((int) (position.x - 25 - (this.animation.getWidth() * 0.1f)), (int) (position.y - (this.animation.getHeight() * 0.2f)) + (i * 4));

            } else {
                trails[i].update((int) (position.x - 15 - (this.animation.getWidth() * 0.1f)), (int) (position.y - (this.animation.getHeight() * 0.2f)) + (i * 4));
            }
        }
    }

    /**
     * The shield absorbs the first hazard tile: checkTileCollision then clears it and sets
     * shieldHit.
     */
    public static void activateShield() {
        Log.logRaw("activateShieldPower");
        GameWorld.shieldActive = true;
    }

    public static void deactivateShield () {
        GameWorld.shieldActive = false;
    }

    /**
     * Has the same effect on speed and state as dashAnim ending in onAnimationEnd, but leaves the
     * animation playing.
     */
    public final void endDash() {
        this.velocity.x = GameWorld.speed;
        this.dashing = false;
    }

    /**
     * Called when the magnet timer runs out in update, and on death in checkTileCollision.
     */
    public final void resetMagnet() {
        GameWorld.magnetActive = false;
        this.magnetTicks = 0;
        this.magnetDuration = 0;
    }

    @Override
    public final void paint(PolygonSpriteBatch g) {

        if (!Banner.arrived) {
            if (this.animation.animationId != GameConstants.idleAnim && this.animation.animationId != GameConstants.spawnAnim && this.animation.animationId != GameConstants.explosionAnim) {
                for (int i = 0; i < normalTrails.length; i++) {
                    normalTrails[i].draw(g);
                }
            }
        } else {

            if (this.animation.animationId != GameConstants.idleAnim && this.animation.animationId != GameConstants.spawnAnim && this.animation.animationId != GameConstants.explosionAnim) {
                for (int i = 0; i < boostTrails.length; i++) {
                    boostTrails[i].draw(g);
                }
            }
        }
        SkeletonAnimator.draw(g, animation.skeleton.skeleton);
        if (GameWorld.magnetActive && animation.animationId != GameConstants.explosionAnim) {
            magnetIconPos.x = position.x;
            // The icon sits 5 pixels above the animation height, or 12 pixels above it while
            // jumping.
            magnetIconPos.y = position.y - this.animation.getHeight() - 5;
            if (this.jumping)
                magnetIconPos.y = position.y - this.animation.getHeight() - 12;
            GameImage.drawImage(g,
                    magnetIcon,
                    (int) (magnetIconPos.x - (magnetIcon.getWidth() / 2)),
                    (int) (magnetIconPos.y - (magnetIcon.getHeight() / 2)));
        }
        if (GameWorld.shieldActive) {
            shieldIconPos.x = position.x + this.animation.getWidth() / 2;
            shieldIconPos.y = position.y;
            GameImage.drawImage(g,
                    shieldAnimation.frames[shieldAnimation.animationId][shieldAnimation.frameIndex],
                    (int) (shieldIconPos.x) - (shieldAnimation.getWidth() / 2) + 7,
                    (int) (shieldIconPos.y) - (shieldAnimation.getHeight() / 2) - 10);
        }

        // Ground shadow, 15 pixels below position.y, while running, idle or spawning.
        if (this.animation.animationId == GameConstants.runAnim || this.animation.animationId == GameConstants.spawnAnim || this.animation.animationId == GameConstants.idleAnim)
            GameImage.drawImage(g,
                    GameWorld.shadowImage,
                    (int) this.position.x - (GameWorld.shadowImage.getWidth() / 2),
                    (int) this.position.y - (GameWorld.shadowImage.getHeight() / 2) + 15);
        // While airborne over ground, the shadow is drawn 32 pixels above the ground row found by
        // scanGroundBelow.
        if (this.groundBelow  &&  (this.animation.animationId == GameConstants.jumpCurveAnim || this.animation.animationId == GameConstants.jumpDownAnim || this.animation.animationId == GameConstants.jumpUpAnim)) {
            GameImage.drawImage(g,
                    GameWorld.shadowImage,
                    (int)(position.x)-(GameWorld.shadowImage.getWidth()/2),
                    this.groundBelowY - 32);
        }
    }

    /**
     * Returns false for every actor; hazards reach the unicorn through checkTileCollision and
     * Hazard.pending instead.
     */
    @Override
    public final boolean collidesWith(Actor other) {
        return false;
    }

    /**
     * jumpCurveAnim starts the fall, dashAnim ends the dash, and
     * explosionAnim hands over to the life or game-over flow. Exceptions are printed and swallowed.
     */
    @Override
    public final void onAnimationEnd(int animationId) {
        try {
            // Not chained with the tests below, so a single call can match only one id but always
            // reaches the later checks.
            if (animationId == GameConstants.jumpCurveAnim) {
                if (!this.grounded && this.animation.animationId != GameConstants.explosionAnim) {
                    this.dashing = false;
                    this.animation.play(GameConstants.jumpDownAnim, false, -1);
                }
            }
            // Ends the dash started in dash, putting velocity.x back to the current speed.
            if (animationId == GameConstants.dashAnim) {
                this.velocity.x = GameWorld.speed;
                this.dashing = false;
            } else if (animationId == GameConstants.explosionAnim) {
                // Arcade mode clears the coins and calls loseLife after a 200 ms sleep.
                if (MainMenuScreen.arcadeMode) {
                    LevelScreen.coinsCollected = 0;
                    PlatformService.sleep(200);
                    AudioManager.stop(GameConstants.SOUND_PLAYER_DIE);
                    LevelScreen.instance.loseLife();
                } else if (MainMenuScreen.survivalMode) {
                    PlatformService.sleep(200);
                    // If a revive cannot be afforded, the game-over sound plays and state becomes
                    // 500. Otherwise the revive labels are centred, music and the death sound
                    // stop, and state becomes 1100. Both paths reload the background.
                    if (!LevelScreen.canAffordRevive()) {
                        LevelScreen.releaseBackground();
                        Assets.loadBackground();
                        if(MainMenuScreen.soundOn && !AudioManager.isPlaying(GameConstants.SOUND_GAME_OVER)) AudioManager.play(GameConstants.SOUND_GAME_OVER);
                        LevelScreen.state = 500;
                        LevelScreen.instance.nameHintCount = 0;
                    } else {
                        LevelScreen.instance.centerReviveLabels();
                        LevelScreen.releaseBackground();
                        Assets.loadBackground();
                        LevelScreen.instance.music.stop();
                        AudioManager.stop(GameConstants.SOUND_PLAYER_DIE);
                        LevelScreen.state = 1100;
                    }
                    // Runs on both survival paths, but plays only on the game-over path, where the
                    // isPlaying check keeps the sound from starting twice.
                    if(MainMenuScreen.soundOn && LevelScreen.state == 500 && !AudioManager.isPlaying(GameConstants.SOUND_GAME_OVER)) AudioManager.play(GameConstants.SOUND_GAME_OVER);
                    // Plays idle once, so a looping idle must come from elsewhere.
                    this.animation.play(GameConstants.idleAnim, false, 1);
                }
            } else if (animationId == GameConstants.spawnAnim) {
                this.animation.play(GameConstants.idleAnim, false, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Probes the hitbox right edge at centre height and the top edge at centre x against
     * ShortTables.secondTable. If either probe returns no tile, neither is tested.
     */
    private void checkTileCollision() {
        try {
            // The right probe uses the hitbox right edge at position.y; the top probe uses
            // position.x at the hitbox top.
            TileInfo rightTile = LevelScreen.instance.tileMap.getTileAt(this.hitBox.right, (int) (this.position.y));
            TileInfo topTile = LevelScreen.instance.tileMap.getTileAt((int) this.position.x, this.hitBox.top);
            if (this.animation.animationId == GameConstants.explosionAnim || rightTile == null || topTile == null) {
                return;
            }
            this.rightTileId = rightTile.tileId;
            this.topTileId = topTile.tileId;
            // Either probe matching any listed id counts as a hit. Only the first match is
            // handled, and the method then returns.
            for (int i = 0; i < ShortTables.hazardTileIds.length; i++) {
                if (this.topTileId == ShortTables.hazardTileIds[i] || this.rightTileId == ShortTables.hazardTileIds[i]) {
                    // After Banner.arrived the else branch runs too, so a hazard tile then clears
                    // the shield instead of killing.
                    if (!GameWorld.shieldActive && !Banner.arrived) {
                        this.animation.play(GameConstants.explosionAnim, false, 1);
                        this.velocity.x = 0;
                        GameWorld.scrollStep = 0;
                        GameWorld.scrollCorrection = 0;
                        this.dashing = false;
                        this.resetMagnet();
                        AudioManager.stop(GameConstants.SOUND_RUN);
                        // Clearing Hazard.pending here keeps update's hazard branch from running
                        // later in the same update.
                        Hazard.pending = false;
                        if(MainMenuScreen.soundOn && !AudioManager.isPlaying(GameConstants.SOUND_PLAYER_DIE)) AudioManager.play(GameConstants.SOUND_PLAYER_DIE);
                    } else {
                        GameWorld.shieldHit = true;
                        GameWorld.shieldActive = false;
                    }
                    return;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Steps down one pixel at a time from position.y to screenHeight inclusive, testing each row
     * at position.x, and stops at the first ground tile. With no ground below, groundBelow stays
     * false, which hides the airborne shadow.
     */
    private void scanGroundBelow() {
        try {
            this.groundBelow = false;
            for (int y = (int) this.position.y; y <= GameManager.screenHeight; y++) {
                TileInfo tile = LevelScreen.instance.tileMap.getTileAt((int) this.position.x, y);
                if (tile != null) {
                    for (int i = 0; i < ShortTables.groundTileIds.length; i++) {
                        if (tile.tileId == ShortTables.groundTileIds[i]) {
                            this.groundBelow = true;
                            this.groundBelowY = y;
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
