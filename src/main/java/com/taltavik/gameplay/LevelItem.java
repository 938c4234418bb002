/*
 * Represents one tile on the level-select grid, with its position, label text and three star
 * slots, built from a level id and the stored progress code. LevelSelectView sets the shared
 * static images before any tile is built, because the constructor and the star layout read their
 * sizes; the font loads on the first construction. moveHorizontally shifts the tile, label and
 * stars together while a page scrolls. updatePositions recomputes the label and star x from
 * position after the scroll snaps it into place.
 */
package com.taltavik.gameplay;

import com.taltavik.engine.Point;
import com.taltavik.engine.SpriteFont;
import com.taltavik.engine2.GameImage;

import java.io.IOException;

final class LevelItem {
    public static GameImage lockedLevelImage;
    public static GameImage levelSelectImage;
    public static GameImage starImage;
    public static SpriteFont levelFont;
    static GameImage  emptyStarImage;
    public Point[] starPositions;
    public byte levelId;
    public Point position;
    public String levelText;
    public boolean locked;
    public Point textPosition;
    boolean hasStars;
    public byte starCount;


    float starMarginX = 3.0F;
    float starSpacing = 0.15F;
    float starMarginY = 14.25F;

    public LevelItem(Point position, byte id, byte starCode) {
        this.levelId = id;
        this.position = position;
        this.levelText = String.valueOf(id);
        // The font is loaded once and shared by every tile; a failed load leaves it null.
        if (levelFont == null) {

            try {
                levelFont = new SpriteFont("font/level");
            } catch (IOException e) {
                e.printStackTrace();
            }

        }


        // Star codes: 0 locked, 1-3 earned stars, 4 unlocked, 5 played without stars
        switch (starCode) {
            case 0:

                this.locked = true;
                break;
            case 1:
            case 2:
            case 3:

                this.locked = false;
                this.hasStars = true;
                this.starCount = starCode;
                break;
            case 4:

                this.locked = false;
                this.starCount = 0;
                break;
            case 5:

                this.locked = false;
                this.hasStars = true;
                this.starCount = 0;
                break;
            default:
                break;
        }
        // Level 1 is always playable, whatever its stored code.
        if (this.levelId == 1) {
            this.locked = false;
        }
        this.layoutStars();

        this.textPosition = new Point(this.position.x, this.position.y);
        // Centres the label horizontally: a 100-wide tile with 20-wide text gives x + 40.
        this.textPosition.x+= levelSelectImage.getWidth() / 2 - levelFont.measureWidth(this.levelText) / 2;

        // The label's y is the tile's middle minus one line height.
        this.textPosition.y += levelSelectImage.getHeight() / 2 - levelFont.lineHeight;
    }


    public final void moveHorizontally(float offsetX) {
        this.position.x += offsetX;
        this.textPosition.x += offsetX;
        for (int i = 0; i < 3; i++) {
            this.starPositions[i].x += offsetX;
        }
    }

    private void layoutStars() {
        int x;
        int i;
        this.starPositions = new Point[3];
        // Stars start 3% of screen width right of the tile and 14.25% of height from its y, with a
        // gap of 0.15% of width. On a 1280-wide screen with 20-wide stars, the x offsets are 38,
        // 59 and 80.
        float firstStarX = this.position.x + LevelSelectView.percentOfWidth(this.starMarginX);
        int starGap = LevelSelectView.percentOfWidth(this.starSpacing);
        float starY = this.position.y + LevelSelectView.percentOfHeight(this.starMarginY);
        for (x = i = 0; i < 3; ++x,++i) {
            this.starPositions[i] = new Point();
            this.starPositions[i].x = (int)(firstStarX + (starImage.getWidth()  + starGap) * x);
            this.starPositions[i].y = (int)starY;
        }
    }

    public final void updatePositions() {
        this.textPosition.x =this.position.x+levelSelectImage.getWidth() / 2 - levelFont.measureWidth(this.levelText) / 2;
        float firstStarX = this.position.x + LevelSelectView.percentOfWidth(this.starMarginX);
        int starGap = LevelSelectView.percentOfWidth(this.starSpacing);
        int x=0;
        for (int i = 0; i < 3; ++x,++i) 

        { this.starPositions[i].x = (int)((starImage.getWidth() + starGap) * x + firstStarX);
        }
    }

    @Override
    public final String toString() {
        return "levelID: " + this.levelId + ", Position: " + this.position.toString() + ", isLocked: " + this.locked;
    }
}
