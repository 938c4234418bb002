/*
 * Turns raw pointer positions into single swipe events for up to four pointers at once. addSample
 * claims a slot for the pointer id through findSlot and appends a timestamped position to that
 * slot's buffers. update is called repeatedly and compares each slot's first and latest positions.
 * It calls GameManager.handleSwipe once the dominant axis has moved past the threshold. After a
 * swipe the slot keeps its pointer id for 500 ms and is then freed. A slot whose first sample is
 * older than holdTimeout is freed with no swipe, so a long press never turns into one.
 */
package com.taltavik.engine2;

import com.taltavik.engine.GameManager;

public final class GestureTracker
{
    /**
     * Indexed as [slot][sample][0 for x, 1 for y]; a slot's live samples run from firstIndex to
     * lastIndex.
     */
    public int[][][] positionSamples;
    public long[][] sampleTimes;
    /**
     * Pointer id owning each slot, where -1 marks a free slot; the length of this array sets the
     * slot count that every other array uses.
     */
    int[] pointerIds = {-1, -1, -1, -1};
    int[] firstIndex;
    /**
     * A value of -1 means the slot holds no samples, and update skips such slots.
     */
    int[] lastIndex;
    /**
     * Time of the slot's latest accepted sample; it is 0 after a reset, so the next sample is
     * always accepted.
     */
    long[] lastSampleTime;
    final int maxSamples = 1100;
    int swipeThreshold = 66; //unit = pixel
    final int holdTimeout = 1000; // unit = millisecond
    /**
     * Set while a slot is in its post-swipe window; during that window update ignores the slot's
     * samples.
     */
    boolean swipeActive[];
    long[] swipeStartTime;

    public GestureTracker()
    {
        positionSamples = new int[pointerIds.length][maxSamples][2];
        sampleTimes = new long[pointerIds.length][maxSamples];
        firstIndex = new int[pointerIds.length];
        lastIndex = new int[pointerIds.length];
        // Start every slot empty, the same state update restores on a reset.
        for (int i = 0; i < lastIndex.length; i++)
        {
            lastIndex[i] = -1;
        }
        lastSampleTime = new long[pointerIds.length];
        swipeActive = new boolean[pointerIds.length];
        swipeStartTime = new long[pointerIds.length];
    }

    public final void addSample(int pointerId, int x, int y)
    {
        int slot = findSlot(pointerId);
        // A pointer that finds all four slots taken is not tracked.
        if (slot == -1)
            return;
        long now = System.currentTimeMillis();
        // At most one sample per slot per millisecond: a call in the same millisecond as the last
        // accepted sample is dropped.
        if (now - lastSampleTime[slot] < 1)
            return;

        lastIndex[slot]++;
        positionSamples[slot][lastIndex[slot]][0] = x;
        positionSamples[slot][lastIndex[slot]][1] = y;
        lastSampleTime[slot] = System.currentTimeMillis();
        sampleTimes[slot][lastIndex[slot]] = lastSampleTime[slot];
    }

    final int findSlot(int pointerId)
    {
        int n = pointerIds.length;
        for (int i = 0; i < n; i++)
        {
            if (pointerId == pointerIds[i])
                return i;
        }

        // A free slot is claimed only when the id is not already known; the first free index wins,
        // so ids fill slots 0 to 3 in order of arrival.
        for (int i = 0; i < n; i++)
        {
            if (pointerIds[i] == -1)
            {
                pointerIds[i] = pointerId;
                return i;
            }
        }
        return -1;
    }

    public final void update()
    {
        long currentTime = System.currentTimeMillis();
        for (int i = 0; i < pointerIds.length; i++)
        {
            // Skip free slots and slots emptied by a reset, so the index reads below always hit a
            // written sample.
            if (pointerIds[i] == -1 || lastIndex[i] == -1)
                continue;

            if (swipeActive[i])
            {
                // swipes are lasting for maximum 500ms
                if (currentTime - swipeStartTime[i] > 500)
                {
                    // At the end of the 500 ms window, clear the samples and release the pointer
                    // id so the slot can be claimed again.
                    firstIndex[i] = 0;
                    lastIndex[i] = -1;
                    lastSampleTime[i] = 0;
                    pointerIds[i] = -1;
                    swipeActive[i] = false;
                }
            }
            else
            {
                // holding at least 1 second means cancelling the swipe
                if (sampleTimes[i][firstIndex[i]] != 0 && currentTime - sampleTimes[i][firstIndex[i]] > holdTimeout)
                {
                    firstIndex[i] = 0;
                    lastIndex[i] = -1;
                    lastSampleTime[i] = 0;
                    pointerIds[i] = -1;
                    swipeActive[i] = false;
                    continue;
                }

                //detect the swipe position with respect to induce direction
                int deltaX = positionSamples[i][firstIndex[i]][0] - positionSamples[i][lastIndex[i]][0];
                // Each delta is first minus latest, so movement toward a smaller x or y gives a
                // positive value. For example, a first x of 300 and a latest x of 200, with equal
                // y, give deltaX=100. That beats 66 and, being positive, passes 118.
                int deltaY = positionSamples[i][firstIndex[i]][1] - positionSamples[i][lastIndex[i]][1];
                // The strict comparison sends ties, such as an exact diagonal, to the vertical
                // branch.
                if (Math.abs(deltaX) > Math.abs(deltaY))
                {
                    //horizontal swipe
                    if (Math.abs(deltaX) > swipeThreshold)
                    {
                        if (deltaX > 0)
                        {
                            GameManager.handleSwipe(118);
                            // Keep the pointer id but drop the samples, so the slot enters its 500
                            // ms window and cannot fire a second swipe before it is released.
                            swipeActive[i] = true;
                            swipeStartTime[i] = currentTime;
                            firstIndex[i] = 0;
                            lastIndex[i] = -1;
                            lastSampleTime[i] = 0;
                            continue;
                        }
                        else
                        {
                            GameManager.handleSwipe(119);
                            swipeActive[i] = true;
                            swipeStartTime[i] = currentTime;
                            firstIndex[i] = 0;
                            lastIndex[i] = -1;
                            lastSampleTime[i] = 0;
                            continue;
                        }
                    }
                }
                else
                {
                    //vertical swipe
                    if (Math.abs(deltaY) > swipeThreshold)
                    {
                        if (deltaY > 0)
                        {
                            GameManager.handleSwipe(120);
                            swipeActive[i] = true;
                            swipeStartTime[i] = currentTime;
                            firstIndex[i] = 0;
                            lastIndex[i] = -1;
                            lastSampleTime[i] = 0;
                            continue;
                        }
                        else
                        {
                            GameManager.handleSwipe(121);
                            swipeActive[i] = true;
                            swipeStartTime[i] = currentTime;
                            firstIndex[i] = 0;
                            lastIndex[i] = -1;
                            lastSampleTime[i] = 0;
                            continue;
                        }
                    }
                }
            }
        }
    }
}
