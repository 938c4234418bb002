/*
 * Presents a Spine bounding-box attachment as a Positioned shape, with its centre, size and hidden
 * state taken from the attachment's world vertices. resolveBone finds the slot currently showing
 * the attachment, then caches the same-named bone, slot and a vertex buffer from the skeleton.
 * Each getter recomputes the world vertices into that buffer and takes the axis-aligned minimum
 * and maximum. While no slot shows the attachment, the getters return the large start values
 * unchanged. Width and height are multiplied by scaleX and scaleY, which the constructor sets to 1
 * and nothing here changes.
 */
package com.taltavik.gameplay;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.engine.Positioned;

public final class SpineBoundingBox implements Positioned {
    /**
     * Reused by every getter. It is allocated by resolveBone, so it is null until a slot has been
     * found.
     */
    private float[] vertices;
    private Bone bone;
    private Slot slot;
    private float scaleX;
    private float scaleY;
    private BoundingBoxAttachment attachment;
    private Skeleton skeleton;

    public SpineBoundingBox(BoundingBoxAttachment attachment, Skeleton skeleton) {
        scaleX = 1.0f;
        scaleY = 1.0f;
        this.attachment = attachment;
        this.skeleton = skeleton;
    }
    
    /**
     * Midpoint of the minimum and maximum x, truncated to int. For example, x values 10, 40 and 25
     * give 25. Returns 2147483647f while no slot shows the attachment.
     */
    @Override
    public final float getCenterX() {
        float maxX = -2147483648f;
        float retX = 2147483647f;
        float minX = 2147483647f;
        float minY = 2147483647f;
        float maxY = -2147483648f;
        Bone current = resolveBone();
        if (current != null) {
            // Writes x,y pairs with stride 2 from offset 0 across the whole buffer, so the loop
            // reads x at i and y at i + 1.
            this.attachment.computeWorldVertices(this.slot, 0, this.vertices.length, this.vertices, 0, 2);
            int i = 0;
            while (i < this.vertices.length) {
                float x = this.vertices[i];
                float y = this.vertices[i + 1];
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
                i += 2;
            }
            retX = (int) (((maxX - minX) / 2) + minX);
        }
        return retX;
    }
    
    /**
     * Same scan as getCenterX, but returns the y midpoint. For example, y values 5 and 20 give 12
     * after truncating 12.5.
     */
    @Override
    public final float getCenterY() {
        float minX = 2147483647f;
        float minY = 2147483647f;
        float maxX = -2147483648f;
        float maxY = -2147483648f;
        float retY = 2147483647f;
        Bone current = resolveBone();
        if (current != null) {
            this.attachment.computeWorldVertices(this.slot, 0, this.vertices.length, this.vertices, 0, 2);
            int i = 0;
            while (i < this.vertices.length) {
                float x = this.vertices[i];
                float y = this.vertices[i + 1];
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
                i += 2;
            }
            retY = (int) (((maxY - minY) / 2) + minY);
        }
        return retY;
    }

    /**
     * False until a slot has been cached. Afterwards it is true only while that slot shows no
     * attachment; a slot showing a different attachment does not count as hidden.
     */
    @Override
    public final boolean isHidden() {
        return this.slot != null && this.slot.getAttachment() == null;
    }

    /**
     * Width is (maxX - minX) * scaleX, so x values from 10 to 40 give 30. It is not truncated,
     * unlike the centres.
     */
    @Override
    public final float getScaledWidth() {
        float minY;
        float maxX;
        float minX = 2147483647f;
        float retWidth = 2147483647f;
        float maxY = -2.1474836E9f;
        maxX = -2.1474836E9f;
        minY = 2.1474836E9f;
        Bone current = resolveBone();
        if (current != null) {
            this.attachment.computeWorldVertices(this.slot, 0, this.vertices.length, this.vertices, 0, 2);
            int i = 0;
            while (i < this.vertices.length) {
                float x = this.vertices[i];
                float y = this.vertices[i + 1];
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
                i += 2;
            }
            retWidth = (maxX - minX) * this.scaleX;
        }
        return retWidth;
    }

    /**
     * Height is (maxY - minY) * scaleY, so y values from 5 to 20 give 15.
     */
    @Override
    public final float getScaledHeight() {
        float maxY;
        float minX = 2.1474836E9f;
        maxY = -2.1474836E9f;
        float minY = 2.1474836E9f;
        float maxX = -2.1474836E9f;
        float retHeight = 2.1474836E9f;
        Bone current = resolveBone();
        if (current != null) {
            this.attachment.computeWorldVertices(this.slot, 0, this.vertices.length, this.vertices, 0, 2);
            int i = 0;
            while (i < this.vertices.length) {
                float x = this.vertices[i];
                float y = this.vertices[i + 1];
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
                i += 2;
            }
            retHeight = (maxY - minY) * this.scaleY;
        }
        return retHeight;
    }

    /**
     * Looks up bone, slot and vertex buffer once and caches them. Returns null and caches nothing
     * while ownerSlot() returns null. If findBone returns null, the lookup repeats on every call.
     */
    public static void update(SpineBoundingBox box) {
        box.resolveBone();
    }

    /**
     * ownerSlot is called up to three times, and each call scans every slot again.
     */
    private Bone resolveBone() {
        if (this.bone == null) {
            if (ownerSlot() == null) {
                return null;
            }
            String boneName = ownerSlot().getBone().getData().getName();
            // Looks up the bone and slot by name in this skeleton, so the cached slot is the one
            // computeWorldVertices later reads.
            this.bone = this.skeleton.findBone(boneName);
            String slotName = ownerSlot().getData().getName();
            this.slot = this.skeleton.findSlot(slotName);
            // Sized to getWorldVerticesLength, the float count of all x,y pairs, so the getters'
            // loops end exactly after the last pair.
            this.vertices = new float[this.attachment.getWorldVerticesLength()];
        }
        return this.bone;
    }

    @Override
    public final String toString() {
        // Returns the attachment's name.
        return this.attachment.getName();
    }

    /**
     * Compares each slot's current attachment with this one by reference and returns the first
     * match, or null when no slot is showing it right now.
     */
    private Slot ownerSlot() {
        com.badlogic.gdx.utils.Array<Slot> slots = this.skeleton.getSlots();
        for (int i = 0; i < slots.size; i++) if (slots.get(i).getAttachment() == this.attachment) return slots.get(i);
        return null;
    }
}
