/*
 * Checks the level grid, with each test reaching it through Play.levelSelect. The first test reads
 * the seeded progress into the tiles, tries a locked level, turns pages with the arrows and with
 * swipes, then starts an unlocked level. The second sends a five-finger gesture straight to the
 * libGDX view, then checks that an ordinary swipe still turns the page.
 */
package com.taltavik.gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.taltavik.engine.GameManager;
import com.taltavik.host.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelSelectTest {
    /** Stars and locks come from the saved progress, pages turn by tap and swipe, an unlocked level starts. */
    @Test
    public void pagesLocksAndStarsThenAnUnlockedLevelStarts() {
        // Levels 1 to 4 read as 3 stars, played with no stars (code 5), unlocked (code 4) and
        // locked (code 0).
        Play.seed(" 354000000", "0000000000", "0000000000", "0");
        GameHost host = Play.levelSelect();
        LevelSelectView grid = (LevelSelectView) GameManager.currentCanvas;
        assertTrue(grid.levelItems[0].hasStars);
        assertEquals(3, grid.levelItems[0].starCount);
        assertTrue(grid.levelItems[1].hasStars);
        assertEquals(0, grid.levelItems[1].starCount);
        assertFalse(grid.levelItems[2].locked);
        assertFalse(grid.levelItems[2].hasStars);
        assertTrue(grid.levelItems[3].locked);

        // Column 1 of row 2 is level 4, the locked one, so the grid keeps its view code 6000.
        host.tap(Play.TILE_X[0], Play.TILE_Y[1]);
        host.waitMs(300);
        assertEquals("a locked level does not start", 6000, GameHost.viewCode());

        // The next-page arrow moves level 7, the first tile of page two, to x 148, where level 1
        // sits on page one.
        host.tap(768, 448);
        assertTrue(host.waitFor(() -> grid.levelItems[6].position.x == 148, 3000));
        // A swipe to the right goes back a page; a swipe to the left goes forward.
        host.swipe(200, 300, 600, 300);
        assertTrue(host.waitFor(() -> grid.levelItems[0].position.x == 148, 3000));
        host.swipe(600, 300, 200, 300);
        assertTrue(host.waitFor(() -> grid.levelItems[6].position.x == 148, 3000));
        host.tap(32, 448);
        assertTrue(host.waitFor(() -> grid.levelItems[0].position.x == 148, 3000));

        // Row 1, column 3 is level 3, which reaches play (state 100) without the tap that level
        // 1's help picture needs.
        host.tap(Play.TILE_X[2], Play.TILE_Y[0]);
        assertTrue(host.waitFor(() -> LevelScreen.state == 100, 20000));
        assertEquals(3, LevelData.currentLevel);
        host.stop();
        assertNull(host.glError);
    }

    /** The grid's page swipes keep four fingers; a fifth one is not tracked. */
    @Test
    public void aFifthFingerOnTheGridIsIgnored() {
        GameHost host = Play.levelSelect();
        LevelSelectView grid = (LevelSelectView) GameManager.currentCanvas;
        for (int n = 1; n <= 5; n++) fingers(host, n, n == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN);
        fingers(host, 5, MotionEvent.ACTION_MOVE);
        for (int n = 5; n >= 1; n--) fingers(host, n, n == 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_POINTER_UP);
        // This swipe turns the page only if the five-finger gesture left the grid's finger
        // tracking usable.
        host.swipe(600, 300, 200, 300);
        assertTrue(host.waitFor(() -> grid.levelItems[6].position.x == 148, 3000));
        host.stop();
        assertNull(host.glError);
    }

    /** n fingers on the bottom row of the screen; finger n goes down or up, or all move. */
    private static void fingers(GameHost host, int n, int action) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = 200 + 100 * i;
            at[i].y = 470;
        }
        long now = SystemClock.uptimeMillis();
        // The pointer index n - 1 goes into the action bits. With ACTION_POINTER_DOWN or
        // ACTION_POINTER_UP, that makes the newest finger, at x 200 + 100 * (n - 1), the one going
        // down or up; for n = 3 that is the finger at x 400.
        MotionEvent event = MotionEvent.obtain(now, now, action | (n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                n, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        ((AndroidGraphics) host.activity.getGraphics()).getView().dispatchTouchEvent(event);
        // recycle returns the event to the MotionEvent pool once it has been dispatched; the short
        // wait gives the game time to handle it.
        event.recycle();
        host.waitMs(50);
    }
}
