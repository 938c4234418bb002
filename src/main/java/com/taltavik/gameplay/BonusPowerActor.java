package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Actor;
import com.taltavik.engine.Point;
import com.taltavik.engine.FrameAnimation;
import com.taltavik.engine.Rect;
import com.taltavik.engine2.GameImage;

/**
 * Pickup that clears every active power when it touches the actor with id 333.
 */
public final class BonusPowerActor extends Actor {
    public BonusPowerActor(int x, int y) {
        id = 555;
        frame = new FrameAnimation(this);
        frame.onSlotsChanged(Assets.bonusFrames, 800);
        position = new Point(x, y);
        hitBox = new Rect(this, zIndex, state);
    }

    @Override
    public final void update() {
        // Same scroll rule as the magnet pickup: it does not move while the player is in the
        // stopped state.
        if (LevelScreen.instance.levelController.player.state != GameConstants.playerStoppedState) {
            position.x -= GameWorld.current.offset.x;
            position.y -= GameWorld.scrollY;
        }
        frame.update();
        hitBox.setBounds(this, zIndex, state);
    }

    @Override
    public final void paint(PolygonSpriteBatch batch) {
        // The position is the centre; offsetting by half the frame size gives the top-left corner.
        GameImage.drawImage(batch, frame.frames[frame.animationIndex][frame.frameIndex], (int) position.x - frame.getWidth() / 2,
                (int) position.y - frame.getHeight() / 2);
    }

    @Override
    public final boolean collidesWith(Actor actor) {
        if (actor.id == 333) {
            if (MainMenuScreen.soundOn) {
                AudioManager.play(GameConstants.powerUpSound);
            }
            GameWorld.clearPowers();
            return true;
        }
        return false;
    }

    @Override
    public final void onKey(int i) {

    }
}
