/*
 * Keeps a keyboard-driven selection among registered Positioned targets and draws a pulsing
 * four-corner frame around the selected one. Targets are added to the shared list; handleKey picks
 * the nearest candidate inside the key's angular sector, and setCurrent moves the GameManager
 * pointer to it. In directional mode, an off-screen pick starts a transition that update carries
 * out over several frames by feeding synthetic touch and drag events to the current canvas, then
 * reselecting among on-screen targets. All state is static, so one selection exists at a time.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.engine.ArrayUtils;
import com.taltavik.engine.GameManager;
import com.taltavik.engine.Point;
import com.taltavik.engine.Positioned;
import com.taltavik.engine2.Cursor;
import com.taltavik.engine2.GameImage;
import com.taltavik.engine2.ItemList;

public final class SceneRenderer {


    /**
     * Written by update from the pulse angle and read by drawSelection, which grows the frame by
     * pulseScale times 10 percent.
     */
    public static float pulseScale = 0;
    public static ItemList<Positioned> targets;
    public static boolean disabled;
    /**
     * In degrees. It rises by 5 per update and restarts at 0 whenever a target is selected.
     */
    static float pulseAngle = 0;
    private static Positioned current;
    /**
     * transitioning, scrollStarting, scrolling and scrollFinishing are the phases of an off-screen
     * scroll. handleKey sets the first two, and update steps through the rest one call at a time.
     */
    private static boolean transitioning = false;
    private static boolean scrollStarting = false;
    private static boolean scrollFinishing = false;
    private static boolean scrolling = false;
    /**
     * The x coordinate sent with the synthetic touch and drag events. Nothing here resets it, so
     * each scroll continues from where the previous one stopped.
     */
    private static int scrollOffset;
    public static ItemList<Positioned> history = new ItemList<>();
    public static boolean debugMode = false;
    public static boolean directionalMode = false;
    /**
     * -1 when the scroll target lies left of the reference x, 1 otherwise.
     */
    private static int scrollDirection = 0;
    /**
     * Starts null because current is still null when this is initialized. Afterwards it holds the
     * pick of the directional search and the target of a pending scroll.
     */
    static Positioned nearest = current;
    /**
     * Weak keys let an entry drop once its skeleton is no longer referenced elsewhere.
     */
    private static final java.util.WeakHashMap<Skeleton, ItemList<SpineBoundingBox>> hitboxCache = new java.util.WeakHashMap<>();

    public static void enable() {
        SceneRenderer.disabled = false;
    }

    /**
     * Clears the selection so that no stale target is framed after a later enable.
     */
    public static void disable() {
        SceneRenderer.disabled = true;
        setCurrent(null);
        current = null;
    }

    public static void add(Positioned target) {
        if (targets == null) {
            targets = new ItemList<Positioned>();
        }
        targets.add(target);
    }

    public static void reset() {
    }

    /**
     * target must be non-null, since the pointer is read from current right after setCurrent.
     */
    public static void focus(Positioned target) {
        setCurrent(target);
        GameManager.setPointer(current.getCenterX(), current.getCenterY());
    }

    /**
     * Ignored while disabled, or while GameManager.touchMode is true.
     */
    public static void handleKey(int keyCode) {

        if (SceneRenderer.disabled) {
            return;
        }
        if (GameManager.touchMode) {
            return;
        }

        // only the four directional key codes move the selection
        switch (keyCode) {
            case 114:
            case 115:
            case 116:
            case 117:

                // Unlike selectNearest, this search considers off-screen targets too, which is
                // what lets it start a scroll.
                if (directionalMode) {

                    if (targets == null) {
                        targets = new ItemList<Positioned>();
                    }

                    boolean found = false;
                    float bestDistance = Float.MAX_VALUE;
                    int i = 0;
                    // At most six passes, i from 0 to 5. The first pass that finds anything ends
                    // the search, so a nearer target that only fits a wider cone cannot beat one
                    // in a narrower cone.
                    do {
                        if (found) {
                            break;
                        }
                        Cursor cursor = targets.cursor();
                        Point fromPoint = new Point();
                        Point targetPoint = new Point();
                        while (cursor.advance()) {
                            Positioned candidate = (Positioned) cursor.current;
                            if (isCandidate(candidate, current, keyCode, i)) {
                                // Distance is measured from the same reference isCandidate uses:
                                // the current center, or the screen center when nothing is
                                // selected.
                                if (current != null) {
                                    fromPoint.x = current.getCenterX();
                                    fromPoint.y = current.getCenterY();
                                } else {
                                    fromPoint.x = GameManager.screenWidth / 2;
                                    fromPoint.y = GameManager.screenHeight / 2;
                                }
                                targetPoint.x = candidate.getCenterX();
                                targetPoint.y = candidate.getCenterY();
                                float distance = ArrayUtils.distance(targetPoint, fromPoint);
                                if (distance < bestDistance) {
                                    nearest = candidate;
                                    bestDistance = distance;
                                    found = true;
                                }
                            }
                        }
                        // widen the search cone on each pass until something is found
                        if (i > 4) {
                            break;
                        }
                        i++;
                    } while (true);
                    // An off-screen pick is not selected yet; these flags hand it to update. While
                    // a scroll is already running, the else branch selects the pick directly
                    // instead.
                    if (nearest != null && !isOnScreen(nearest) && !scrolling) {
                        // Example: reference x 400 and a pick at x 120 give direction -1.
                        if ((current != null ? current.getCenterX() : GameManager.screenWidth / 2) > nearest.getCenterX()) {
                            scrollDirection = -1;
                        } else {
                            scrollDirection = 1;
                        }
                        transitioning = true;
                        scrollStarting = true;
                        scrolling = false;
                        scrollFinishing = false;
                    } else if (nearest != null) {
                        setCurrent(nearest);
                    }
                    return;
                }
                // Outside directional mode, only targets that pass isOnScreen can be chosen.
                selectNearest(keyCode);
                break;
        }
    }

    /**
     * Tests whether candidate lies in the key's angular sector, seen from reference, or from
     * the screen center when reference is null. The reference itself and any target with the
     * same center are never candidates. pass widens each sector by 8 degrees per side.
     */
    private static boolean isCandidate(Positioned candidate, Positioned reference, int keyCode, int pass) {
        float fromX = GameManager.screenWidth / 2;
        float fromY = GameManager.screenHeight / 2;
        if (reference != null) {
            fromX = reference.getCenterX();
            fromY = reference.getCenterY();
        }
        if (reference == candidate || reference != null && reference.getCenterX() == candidate.getCenterX() && reference.getCenterY() == candidate.getCenterY()) {
            return false;
        }
        float angle;
        switch (keyCode) {
            case 114:
                angle = ArrayUtils.normalizeAngle((float) ArrayUtils.angleBetween(fromX, fromY, candidate.getCenterX(), candidate.getCenterY()));
                // At pass 0 the sector runs from 45 to 135, widening to 5 to 175 at pass 5. The
                // lower bound is inclusive and the upper exclusive, so an angle of exactly 135
                // belongs to the next sector instead.
                if (angle >= 45F - 8 * pass && angle < 8 * pass + 135F) {
                    return true;
                }
                break;
            case 115:
                angle = ArrayUtils.normalizeAngle((float) ArrayUtils.angleBetween(fromX, fromY, candidate.getCenterX(), candidate.getCenterY()));
                // At pass 0 the sector runs from 225 to 315, widening to 185 to 355 at pass 5.
                if (angle >= 225F - 8 * pass && angle < 315F + 8 * pass) {
                    return true;
                }
                break;
            case 116:
                angle = ArrayUtils.normalizeAngle((float) ArrayUtils.angleBetween(fromX, fromY, candidate.getCenterX(), candidate.getCenterY()));
                // At pass 0 the sector runs from 135 to 225, widening to 95 to 265 at pass 5.
                if (angle >= 135F - 8 * pass && angle < 225F + 8 * pass) {
                    return true;
                }
                break;
            case 117:
                angle = ArrayUtils.normalizeAngle((float) ArrayUtils.angleBetween(fromX, fromY, candidate.getCenterX(), candidate.getCenterY()));
                // This sector straddles 0 degrees, so it is tested as two open ends. At pass = 5 it
                // accepts angles below 85 or above 275.
                if (angle < 8 * pass + 45F || angle > 315F - 8 * pass) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Uses the same widening search as the directional branch of handleKey, but only on-screen
     * targets count and the result is selected at once. With no match, best stays current, so the
     * current target is reselected and its pulse restarts.
     */
    private static void selectNearest(int keyCode) {
        if (targets == null) {
            targets = new ItemList<Positioned>();
        }

        Positioned best = current;
        float bestDistance = Float.MAX_VALUE;
        boolean found = false;
        int pass = 0;
        do {
            if (found) {
                break;
            }
            Cursor cursor = targets.cursor();
            Point fromPoint = new Point();
            Point targetPoint = new Point();
            while (cursor.advance()) {
                Positioned candidate = (Positioned) cursor.current;
                if (!isCandidate(candidate, current, keyCode, pass) || !isOnScreen(candidate)) {
                    continue;
                }
                if (current != null) {
                    fromPoint.x = current.getCenterX();
                    fromPoint.y = current.getCenterY();
                } else {
                    fromPoint.x = GameManager.screenWidth / 2;
                    fromPoint.y = GameManager.screenHeight / 2;
                }
                targetPoint.x = candidate.getCenterX();
                targetPoint.y = candidate.getCenterY();
                float distance = ArrayUtils.distance(targetPoint, fromPoint);
                if (distance < bestDistance) {
                    found = true;
                    bestDistance = distance;
                    best = candidate;
                }
            }
            if (pass > 4) {
                break;
            }
            pass++;
        } while (true);
        setCurrent(best);
    }

    /**
     * Passing null clears the selection. Otherwise the pulse restarts from 0 and the pointer jumps
     * to the target's center.
     */
    private static void setCurrent(Positioned target) {
        if (current != null) {
            current = null;
        }
        if (target != null) {
            current = target;
            pulseAngle = 0;
            GameManager.setPointer(current.getCenterX(), current.getCenterY());
        }
    }

    /**
     * The margins differ per edge: the box may overhang the left edge by under 10 pixels, the
     * right by under 20 and the bottom by under 5, but not the top at all. Example: with
     * screenWidth 800, a target at center x 805 and width 20 has its right edge at 815, which is
     * under 820, so it counts.
     */
    private static boolean isOnScreen(Positioned target) {
        if (target.isHidden()) {
            return false;
        }

        float centerX = target.getCenterX();
        float centerY = target.getCenterY();
        return centerX - target.getScaledWidth() / 2F > -10F && centerX + target.getScaledWidth() / 2F < GameManager.screenWidth + 20 && centerY - target.getScaledHeight() / 2F >= 0.0F && target.getScaledHeight() / 2F + centerY - GameManager.screenHeight < 5;
    }

    /**
     * Only skeletons whose data has a default skin get hitboxes. The list is gathered on the first
     * call for a skeleton, and each later call only refreshes every cached box through
     * SpineBoundingBox.update.
     */
    public static void updateHitboxes(Skeleton skeleton) {

        if (targets == null) {
            targets = new ItemList<Positioned>();
        }

        if (skeleton.getData().getDefaultSkin() != null) {
            // hitboxes are built once from the skin's bounding boxes and cached on the skeleton
            if (hitboxCache.get(skeleton) == null) {
                ItemList<SpineBoundingBox> hitBoxes = new ItemList<SpineBoundingBox>();
                Skin skin = skeleton.getData().getDefaultSkin();
                Array allAttachments = new Array();

                // Gathers the default skin's attachments for every slot index into one array. Only
                // bounding-box attachments are kept below.
                for (int s = 0, n = skeleton.getSlots().size; s < n; s++) skin.findAttachmentsForSlot(s, allAttachments);

                for (Object attachment : allAttachments) {
                    if (attachment instanceof BoundingBoxAttachment) {

                        SpineBoundingBox hitbox = new SpineBoundingBox((BoundingBoxAttachment) attachment, skeleton);
                        hitBoxes.add(hitbox);
                    }

                }

                hitboxCache.put(skeleton, hitBoxes);
            }
            Cursor cursor = hitboxCache.get(skeleton).cursor();
            while (cursor.advance()) {
                SpineBoundingBox hitbox = (SpineBoundingBox) cursor.current;
                SpineBoundingBox.update(hitbox);
            }

        }
    }

    /**
     * Does nothing while disabled or in touch mode. Otherwise it advances the scroll transition by
     * one phase per call, then keeps the pointer on the selection and advances its pulse.
     */
    public static void update() {
        if (disabled) {
            return;
        }
        if (GameManager.touchMode) {
            return;
        }
        if (transitioning) {

            if (scrollStarting) {
                // The first phase touches at scrollOffset, mid-height, to begin a drag. Returning
                // here skips the pointer update for this frame.
                GameManager.currentCanvas.onTouch(scrollOffset, GameManager.screenHeight / 2);
                scrollStarting = false;
                scrolling = true;
                return;
            }
            if (scrolling && nearest != null) {
                // The sign is applied twice in the negative branch, so both branches add 5 percent
                // of D, where D = screenWidth minus centerX minus 1.5 times the scaled width.
                // Example: screenWidth 800, centerX 1000 and width 100 give D = -350, and an
                // offset of 0 becomes -17 after the int cast.
                if (scrollDirection > 0) {
                    scrollOffset = (int) (scrollOffset + (GameManager.screenWidth - nearest.getCenterX() - nearest.getScaledWidth() / 2F - nearest.getScaledWidth()) * 0.05F * scrollDirection);
                } else {
                    scrollOffset = (int) (scrollOffset - (GameManager.screenWidth - nearest.getCenterX() - nearest.getScaledWidth() / 2F - nearest.getScaledWidth()) * 0.05F * scrollDirection);
                }
                GameManager.currentCanvas.onTouchDragged(scrollOffset, GameManager.screenHeight / 2);
            }
            // Stops once the target fits inside the screen with a 10-pixel margin on both sides.
            // nearest is cleared, so the next call skips dragging and reaches the finishing phase.
            if (nearest != null && nearest.getCenterX() + nearest.getScaledWidth() / 2F + 10F < GameManager.screenWidth && nearest.getCenterX() - nearest.getScaledWidth() / 2F - 10F > 0.0F && scrolling) {
                scrolling = false;
                scrollFinishing = true;
                nearest = null;
                return;
            }
            if (scrollFinishing) {
                scrollFinishing = false;
                transitioning = false;
                // Key code 116 (sector 135 to 225) is used for a negative direction, 117 (the
                // sector around 0) otherwise, and only on-screen targets are eligible.
                if (scrollDirection < 0) {
                    selectNearest(116);
                } else {
                    selectNearest(117);
                }
            }
        }
        if (current != null) {
            GameManager.setPointer(current.getCenterX(), current.getCenterY());
            pulseAngle += 5F;
            // Wraps to 1 rather than 0.
            if (pulseAngle > 360.0F) {
                pulseAngle = 1.0F;
            }
            pulseScale = ArrayUtils.pulseCurve(pulseAngle);
        }
    }

    public static void drawSelection(PolygonSpriteBatch polygonspritebatch) {
        if (disabled) {
            return;
        }
        if (GameManager.touchMode) {
            return;
        }
        boolean found = false;
        if (current != null) {
            // The frame is drawn only if current is still among the targets. Point targets match
            // by center coordinates, others by equal toString results. If there is no match, the
            // first target, if any, is focused and nothing is drawn this frame.
            for (int i = 0; i < targets.items.size(); i++) {
                if (!(targets.get(i) instanceof Point)) {
                    if (current != null && current.toString().equals(targets.get(i).toString())) {
                        found = true;
                        break;
                    }
                } else if (current != null && current.getCenterX() == targets.get(i).getCenterX() && current.getCenterY() == targets.get(i).getCenterY()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                if (targets.items.size() != 0) {
                    focus(targets.get(0));
                }
                return;
            }


            float centerX = current.getCenterX();
            float centerY = current.getCenterY();
            // Example: a target 40 pixels wide with pulseScale 1 is framed 44 pixels wide. Each
            // corner image is then centered on a corner of that box.
            float width = current.getScaledWidth() * (1.0F + pulseScale * 0.1F);
            float height = current.getScaledHeight() * (1.0F + pulseScale * 0.1F);
            float leftX = centerX - width / 2.0F - GameImage.selectionCorner.getWidth() / 2;
            float rightX = centerX + width / 2.0F - GameImage.selectionCorner.getWidth() / 2;
            float topY = centerY - (height / 2.0F) - GameImage.selectionCorner.getHeight() / 2;
            float bottomY = (centerY + height / 2.0F) - GameImage.selectionCorner.getHeight() / 2;

            // one corner image, mirrored for each of the four corners
            GameImage.drawTinted(polygonspritebatch, GameImage.selectionCorner, (int) leftX, (int) topY, 255, 255, 255, GameImage.selectionCorner.getWidth() / 2, GameImage.selectionCorner.getHeight() / 2, 1.0F, 1.0F);
            // The last two arguments pick the mirroring: (1, -1) for the leftX, bottomY corner,
            // (-1, 1) for rightX, topY and (-1, -1) for rightX, bottomY.
            GameImage.drawTinted(polygonspritebatch, GameImage.selectionCorner, (int) leftX, (int) bottomY, 255, 255, 255, GameImage.selectionCorner.getWidth() / 2, GameImage.selectionCorner.getHeight() / 2, 1.0F, -1F);
            GameImage.drawTinted(polygonspritebatch, GameImage.selectionCorner, (int) rightX, (int) topY, 255, 255, 255, GameImage.selectionCorner.getWidth() / 2, GameImage.selectionCorner.getHeight() / 2, -1F, 1.0F);
            GameImage.drawTinted(polygonspritebatch, GameImage.selectionCorner, (int) rightX, (int) bottomY, 255, 255, 255, GameImage.selectionCorner.getWidth() / 2, GameImage.selectionCorner.getHeight() / 2, -1F, -1F);
        }
    }

    /**
     * Empties the list but keeps both the list object and the selection. drawSelection then finds
     * no match and, with no targets left, draws nothing.
     */
    public static void clearTargets() {
        if (targets != null) {
            targets.items.clear();
        }
    }
}
