/*
 * Shows the global high-score table. Construction logs an analytics event and waits for the device
 * UUID, then fetchScores starts a thread whose run method sends the stored UUID, player name and
 * top score to a score server. The response callback parses names, scores and rank into the arrays
 * and sets loading, loadFailed and scoresLoaded. renderSprites reads those flags each frame to
 * choose a loading message, a retry prompt or the table. onTouch maps the bottom-left corner to
 * the menu and, after a failure, the bottom-right corner to another fetch.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.GameObject;
import com.taltavik.engine.Point;
import com.taltavik.engine2.GameApplication;
import com.taltavik.engine2.GameImage;
import com.taltavik.engine2.Log;
import com.taltavik.engine2.PlatformService;
import com.taltavik.engine2.PreferencesStore;
import com.taltavik.engine2.ResponseCallback;
import com.taltavik.riextensions.utilities.DeviceUtility;
import com.taltavik.riextensions.utilities.KeyValueDictionary;

public final class HighScoresScreen extends GameObject implements Runnable {
    /**
     * Holds "NA" until a response is parsed; it is shown in the "Your rank" line.
     */
    String playerRank;
    String[] playerNames;
    String[] playerScores;
    /**
     * After each state change made here exactly one of these three flags is true: fetchScores sets
     * loading, and the response callback sets scoresLoaded or loadFailed.
     */
    boolean scoresLoaded;
    boolean loading;
    boolean loadFailed;
    private GameImage backButton;
    private GameImage yesButton;
    private GameImage noButton;
    private GameImage background;
    private Point retryPosition;
    private Point backPosition;

    public HighScoresScreen() {
        Log.log("score view selected ", (short) 1);
        try {
            // The analytics event is optional: any exception while building or sending it is only
            // logged, and setup continues.
            KeyValueDictionary dictionary = new KeyValueDictionary();
            dictionary.putValue("Launch Count ", DeviceUtility.getString("launchCount", null));
            GameApplication.instance.bridge.trackEvent("ViewScores", dictionary);
        } catch (Exception ignored) {
            Log.logRaw("Error While Creating Analytics View Scores Event");
        }
        loadFailed = false;
        loading = true;
        scoresLoaded = false;
        // Fifty slots leave room for the 30 entries the parser fills; only the first 15 are drawn.
        playerNames = new String[50];
        playerScores = new String[50];
        playerRank = "NA";
        backButton = new GameImage("level_select/back-button.png");
        yesButton = new GameImage("/yes_button.png");
        noButton = new GameImage("/no_button.png");
        background = new GameImage("/background.png");
        new Point(0.0f, com.taltavik.engine.GameManager.screenHeight - backButton.getHeight());
        retryPosition = new Point(com.taltavik.engine.GameManager.screenWidth - yesButton.getWidth(), com.taltavik.engine.GameManager.screenHeight - yesButton.getHeight());
        new Point(com.taltavik.engine.GameManager.screenWidth / 2 - com.taltavik.engine.GameManager.screenWidth / 2, com.taltavik.engine.GameManager.screenHeight / 2 - com.taltavik.engine.GameManager.screenHeight / 2);

        // Feed random coordinates until the UUID has been generated.
        while (!com.taltavik.engine.GameManager.uuidReady) {
            int randomX = PlatformService.randomInt(com.taltavik.engine.GameManager.screenWidth);
            int randomY = PlatformService.randomInt(com.taltavik.engine.GameManager.screenHeight);
            com.taltavik.engine.GameManager.recordKeyCode(randomX, randomY);
        }
        // Reached only after GameManager.uuidReady is set; the loop above has no other exit, so
        // construction waits until then.
        Log.logRaw("done checking UUID: " + com.taltavik.engine.GameManager.uuid);
        // The fetch runs on its own thread, so the constructor goes on to register the back target
        // straight away.
        fetchScores();
        backPosition = new Point(0.0f, com.taltavik.engine.GameManager.screenHeight - backButton.getHeight());
        // Resets the scene targets so the back button is the only registered and focused target on
        // this screen.
        SceneRenderer.reset();
        SceneRenderer.clearTargets();
        backPosition.setSizeFrom(backButton);
        SceneRenderer.add(backPosition);
        SceneRenderer.focus(backPosition);
    }

    @Override
    public final void update() {
    }

    @Override
    public final void renderFront(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public final void renderSprites(PolygonSpriteBatch polygonSpriteBatch) {
        GameImage.drawImage(polygonSpriteBatch, background, 0, 0);
        GameManager.menuFont.drawText("Global Hi-scores", polygonSpriteBatch, com.taltavik.engine.GameManager.screenWidth / 2 - GameManager.menuFont.measureWidth("Global hi-scores") / 2, com.taltavik.engine.GameManager.screenHeight / 30);
        // Flags are tested in the order loading, loadFailed, scoresLoaded; with none set, only the
        // background and title are drawn.
        if (loading) {
            GameManager.menuFont.drawText("Loading", polygonSpriteBatch, com.taltavik.engine.GameManager.screenWidth / 2 - GameManager.menuFont.measureWidth("Loading") / 2, com.taltavik.engine.GameManager.screenHeight / 2 - GameManager.menuFont.lineHeight / 2);
            GameImage.drawImage(polygonSpriteBatch, backButton, 0, com.taltavik.engine.GameManager.screenHeight - backButton.getHeight());
        } else if (loadFailed) {
            GameManager.menuFont.drawText("Connection to server failed. Retry?", polygonSpriteBatch, (
                    (com.taltavik.engine.GameManager.screenWidth / 2) - (
                            GameManager.menuFont.measureWidth("Connection to server failed. Retry?") / 2)), com.taltavik.engine.GameManager.screenHeight / 2);
            GameImage.drawImage(polygonSpriteBatch, noButton, 0, com.taltavik.engine.GameManager.screenHeight - noButton.getHeight());
            GameImage.drawImage(polygonSpriteBatch, yesButton, (int) retryPosition.x, (int) retryPosition.y);
        } else if (scoresLoaded) {
            GameImage.drawImage(polygonSpriteBatch, backButton, 0, com.taltavik.engine.GameManager.screenHeight - backButton.getHeight());
            // Rows start at y = 45 and step by 25, so row 1 sits at 45 and row 15 at 395; rank
            // number, name and score sit at one eighth, one sixth and two thirds of the screen
            // width.
            for (int i = 0; i < 15; i++) {
                GameManager.menuFont.drawText((i + 1) + ".", polygonSpriteBatch, com.taltavik.engine.GameManager.screenWidth / 8, 25 * i + 45);
                GameManager.menuFont.drawText(playerNames[i], polygonSpriteBatch, com.taltavik.engine.GameManager.screenWidth / 6, 25 * i + 45);
                GameManager.menuFont.drawText(playerScores[i], polygonSpriteBatch, 2 * com.taltavik.engine.GameManager.screenWidth / 3, 25 * i + 45);
            }
            GameManager.menuFont.drawText("Your rank: " + playerRank, polygonSpriteBatch, com.taltavik.engine.GameManager.screenWidth / 2 - (GameManager.menuFont.measureWidth("Your rank: " + playerRank) / 2),
                    com.taltavik.engine.GameManager.screenHeight - 2 * GameManager.menuFont.lineHeight);
        }
    }

    @Override
    public final void onKey(int keyCode) {

    }

    @Override
    public final void onKeyReleased(int keyCode) {

    }

    @Override
    public final void onTouch(int x, int y) {

        // Bounds are strict, so a touch exactly on an edge of the bottom-left area, including x =
        // 0, misses the back button.
        if (x > 0 && x < backButton.getWidth() && y > com.taltavik.engine.GameManager.screenHeight - backButton.getHeight() && y < com.taltavik.engine.GameManager.screenHeight) {
            returnToMenu();
        } else if (loadFailed && x > com.taltavik.engine.GameManager.screenWidth - backButton.getWidth() && x < com.taltavik.engine.GameManager.screenWidth && y > com.taltavik.engine.GameManager.screenHeight - backButton.getHeight() && y < com.taltavik.engine.GameManager.screenHeight) {
            // Retry is accepted only while loadFailed is set, in the bottom-right area measured
            // with the back button's width and height.
            GameManager.playClickSound();
            fetchScores();
            loading = true;
            loadFailed = false;
        }
    }

    private static void returnToMenu() {
        GameManager.playClickSound();
        // Shared by the back touch and onBack: both play the click sound and switch to view 1000.
        GameManager.changeView(1000);
    }

    @Override
    public final void onTouchReleased(int pointerId, int x, int y) {

    }

    @Override
    public final void onTouchDragged(int x, int y) {

    }

    @Override
    public final void onBack() {
        // onBack always leaves this screen for view 1000.
        returnToMenu();
    }

    @Override
    public final void onPause() {
        if (GameManager.menuMusic != null) {
            GameManager.menuMusic.stop();
        }
    }

    @Override
    public final void onResume() {
        if (GameManager.assetsLoaded && GameManager.menuMusic != null) {
            GameManager.menuMusic.play();
        }
    }

    @Override
    public final void destroy() {
        // Disposes the four images loaded in the constructor, then clears the references to them
        // and to the score data.
        AssetDisposer.disposeImage(backButton);
        AssetDisposer.disposeImage(yesButton);
        AssetDisposer.disposeImage(noButton);
        AssetDisposer.disposeImage(background);
        backButton = null;
        yesButton = null;
        noButton = null;
        background = null;
        playerNames = null;
        playerScores = null;
        playerRank = null;
        retryPosition = null;
    }

    private void fetchScores() {
        Log.logRaw("downloadingSCores");
        // Flags are reset before the thread starts, so the next frame shows the loading message
        // rather than an old table or error.
        loadFailed = false;
        scoresLoaded = false;
        loading = true;
        new Thread(this).start();
    }

    @Override
    public final void run() {
        // The query carries the stored UUID, the URL-encoded player name and the stored top score;
        // only the name is encoded.
        String postData = "?UUID=" + PreferencesStore.readValue("UUID") + "&fname=" + PlatformService.encode(GameManager.userName) + "&score=" + PreferencesStore.readValue("topScore");
        Log.logRaw("postData: " + postData);
        PlatformService.sendRequest("http://scores.example/scores/UnicornRun.php" + postData, null, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                Log.logRaw("response:" + response);
                try {
                    // A null response counts as a failed load, the same as a parse error.
                    if (response != null) {
                        // The response holds 30 "name|score|" pairs followed by "rank|".
                        int startIndex = 0, endIndex = 0;
                        for (int scoreCount = 0; scoreCount < 30; scoreCount++) {
                            // Each pass reads a name up to the next bar, then a score up to the
                            // bar after it. For "Ann|120|Bob|95|..." the first pass gives "Ann"
                            // and "120" and leaves startIndex at 8, the start of "Bob".
                            playerNames[scoreCount] = response.substring(startIndex, endIndex = response.indexOf("|", startIndex));
                            startIndex = response.indexOf("|", startIndex) + 1;
                            endIndex = startIndex;
                            playerScores[scoreCount] = response.substring(startIndex, endIndex = response.indexOf("|", endIndex));
                            startIndex = response.indexOf("|", endIndex) + 1;
                            endIndex = startIndex;
                        }
                        // After the 30 pairs, the text up to the next bar is the player's rank.
                        playerRank = response.substring(startIndex, endIndex = response.indexOf("|", endIndex));
                        // Flags change only after every pair and the rank have been read, so a
                        // partial parse never shows the table.
                        loadFailed = false;
                        scoresLoaded = true;
                        loading = false;
                    } else {
                        loadFailed = true;
                        loading = false;
                        scoresLoaded = false;
                    }
                } catch (Exception e) {
                    loadFailed = true;
                    loading = false;
                    scoresLoaded = false;
                }

            }
        });
    }

    @Override
    public final void onSwipe(int direction) {

    }
}
