/*
 * Plain JUnit tests of GestureTracker's swipe detection. A canvas that records the code given to
 * onSwipe is installed, two samples are fed in for pointer 0, and update decides the swipe.
 */
package com.taltavik.engine2;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.GameManager;
import com.taltavik.engine.GameObject;

import org.junit.Before;
import org.junit.Test;

public class GestureTrackerTest {
    private int swipe;
    private GestureTracker tracker;

    @Before
    public void recordSwipes() {
        GameManager.currentCanvas = new GameObject() {
            public void onSwipe(int code) { swipe = code; }
            public void update() {} public void onKey(int k) {} public void onTouch(int x, int y) {}
            public void onTouchReleased(int p, int x, int y) {} public void renderSprites(PolygonSpriteBatch b) {}
            public void onBack() {} public void renderFront(PolygonSpriteBatch b) {} public void onKeyReleased(int k) {}
            public void onTouchDragged(int x, int y) {} public void onPause() {} public void onResume() {} public void destroy() {}
        };
    }

    /** Pointer 0 moves from (400, 240) by dx, dy; one sample per millisecond is kept. */
    private void move(int dx, int dy) throws InterruptedException {
        tracker.addSample(0, 400, 240);
        // 2 ms apart so that the two samples fall in different milliseconds and both are kept.
        Thread.sleep(2);
        tracker.addSample(0, 400 + dx, 240 + dy);
        // Cleared after the samples so that only a code sent by the following update counts.
        swipe = 0;
    }

    private int swipe(int dx, int dy) throws InterruptedException {
        tracker = new GestureTracker();
        move(dx, dy);
        tracker.update();
        return swipe;
    }

    @Test
    public void netMovementBeyond66PixelsGivesTheSwipeCode() throws InterruptedException {
        // Codes as these moves produce them: 118 left, 119 right, 120 up, 121 down; 67 px passes
        // the threshold and 66 does not.
        assertEquals(118, swipe(-67, 10));
        assertEquals(119, swipe(67, -10));
        assertEquals(120, swipe(-67, -67)); // a tie goes to the vertical axis
        assertEquals(121, swipe(0, 67));
        assertEquals(0, swipe(66, 0));
    }

    @Test
    public void aSwipeIsNotRepeatedWithin500msAndAHoldCancels() throws InterruptedException {
        assertEquals(118, swipe(-100, 0));
        Thread.sleep(2);
        move(-100, 0);
        tracker.update();
        assertEquals(0, swipe);
        // Moving the swipe start back by 501 ms leaves the 500 ms window, and the next update
        // frees pointer 0.
        tracker.swipeStartTime[0] -= 501;
        tracker.update();
        assertEquals(-1, tracker.pointerIds[0]);

        tracker = new GestureTracker();
        move(-100, 0);
        // Ageing the first sample by 1001 ms makes the move a hold: no swipe is sent and the
        // pointer is freed.
        tracker.sampleTimes[0][0] -= 1001;
        tracker.update();
        assertEquals(0, swipe);
        assertEquals(-1, tracker.pointerIds[0]);
    }
}
