package com.taltavik.engine2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.engine.Actor;

/**
 * Wraps a Spine skeleton with its atlas, animation state and bounds. update() advances it by a
 * fixed step per call.
 */
public final class SkeletonAnimator
{
    public TextureAtlas atlas;
    public Skeleton skeleton;
    public AnimationState animationState;
    public AnimationStateData stateData;
    public SkeletonBounds bounds = new SkeletonBounds();
    boolean animationCompleted;
    /**
     * Shared by all instances and reassigned from GameApplication.instance by every constructor.
     */
    static SkeletonRenderer renderer = GameApplication.instance.skeletonRenderer;
    public String tag;
    Actor callback;
    public SkeletonJson json;
    String atlasName;
    boolean atlasLoaded = false;


    /**
     * path is a folder, and the atlas and json are read from path + "/" + name + extension. name
     * runs from the last "/" (inclusive) to the end. Without a slash, "hero" reads
     * "hero/hero.atlas".
     */
    public SkeletonAnimator(final String path, Actor callback)
    {
        String name;
        if (path.lastIndexOf("/") == -1)
        {
            name = path;
        }
        else
        {
            name = path.substring(path.lastIndexOf("/"));
        }
        atlasName = name;
        renderer = GameApplication.instance.skeletonRenderer;
        // Building a TextureAtlas creates textures, which libGDX needs on the rendering thread.
        // Off that thread, the load is handed over as a Runnable and this thread polls every 5 ms.
        // It must not run on a thread the main thread is waiting for.
        if (Thread.currentThread().getId() != GameApplication.mainThreadId)
        {
            atlasLoaded = false;
            Gdx.a.a(new Runnable()
            {
                public void run()
                {
                    atlas = new TextureAtlas(Gdx.e.b(path + "/" + atlasName + ".atlas"));
                    atlasLoaded = true;
                }
            });

            while (!atlasLoaded)
            {
                PlatformService.sleep(5);
            }
        }
        else
        {
            atlas = new TextureAtlas(Gdx.e.b(path + "/" + name + ".atlas"));
        }
        json = new SkeletonJson(atlas);
        json.a = 0.06f;

        SkeletonData data = json.a(Gdx.e.b(path + "/" + name + ".json"));
        skeleton = new Skeleton(data);
        skeleton.j = true;


        stateData = new AnimationStateData(skeleton.a);
        animationState = new AnimationState(stateData);
        animationState.a(new AnimationState.AnimationStateListener()
        {

            @Override
            public void a()
            {
                animationCompleted = true;
            }
        });

        animationCompleted = false;

        this.callback = callback;
        tag = "";
    }

    /**
     * Reuses an atlas and skeleton data that were already loaded. No Actor is attached.
     */
    public SkeletonAnimator(TextureAtlas atlas, SkeletonData data)
    {
        renderer = GameApplication.instance.skeletonRenderer;
        this.atlas = atlas;

        skeleton = new Skeleton(data);
        skeleton.j = true;

        stateData = new AnimationStateData(skeleton.a);
        animationState = new AnimationState(stateData);

        animationState.a(new AnimationState.AnimationStateListener()
        {

            @Override
            public void a()
            {
                animationCompleted = true;
            }
        });

        animationCompleted = false;
        callback = null;
        tag = "";
    }



    /**
     * Returns true once per completion signalled by the listener, clearing the flag as it is read.
     */
    public boolean update()
    {
        skeleton.a();

        ///// from Spine Update ////
        /////////////////////////////////

        AnimationState state = animationState;
        // fixed step of 1/60 second
        float delta = 0.016666668f * state.e;

        for (int i = 0; i < state.b.b; i++)
        {
            AnimationState.TrackEntry current = state.b.a(i);
            if (current == null) continue;

            current.f += delta * current.i;
            if (current.b != null)
            {
                float mixDelta = delta * current.b.i;
                current.b.f += mixDelta;
                current.j += mixDelta;
            }

            AnimationState.TrackEntry next = current.a;

            if (next != null)
            {
                next.f = current.g - next.e;
                if (next.f >= 0) state.a(i, next);
            }
            else
            {
                // End non-looping animation when it reaches its end time and there is no next entry.
                if (!current.d && current.g >= current.h && i < state.b.b)
                {
                    AnimationState.TrackEntry entry = state.b.a(i);
                    if (entry != null)
                    {
                        int listener = 0;
                        int sets = state.d.b;

                        for (; listener < sets; listener++)
                        {
                            state.d.a(listener);
                        }

                        state.b.a(i, null);
                        state.a(entry);
                        if (entry.b != null)
                        {
                            state.f.a(entry.b);
                        }
                    }
                }
            }
        }


        //// from Spine applyAnimation ////
        AnimationState state2 = animationState;
        Skeleton skeleton = this.skeleton;
        Array events = state2.c;
        int listenerCount = state2.d.b;

        for (int i = 0; i < state2.b.b; i++)
        {
            AnimationState.TrackEntry current = state2.b.a(i);
            if (current == null) continue;

            events.b = 0;
            float time = current.f;
            float lastTime = current.g;
            float endTime = current.h;
            boolean loop = current.d;
            // A non-looping track is held at its end time instead of running past it.
            if (!loop && time > endTime) time = endTime;
            AnimationState.TrackEntry previous = current.b;
            if (previous == null)
            {
                current.c.a(skeleton, lastTime, time, loop, events, current.m);
            }
            else
            {
                float previousTime = previous.f;
                if (!previous.d && previousTime > previous.h)
                    previousTime = previous.h;

                // apply the previous animation at full weight
                Animation previousAnimation = previous.c;
                boolean previousLoop = previous.d;
                if (skeleton == null)
                {
                    throw new IllegalArgumentException("skeleton cannot be null.");
                }
                float loopedTime;
                // The modulo is skipped when previousAnimation.c is 0, since float % 0 gives NaN.
                if (previousLoop && previousAnimation.c != 0)
                {
                    loopedTime = previousTime % previousAnimation.c;
                    previousTime %= previousAnimation.c;
                }
                else
                {
                    loopedTime = previousTime;
                }
                Array timelines = previousAnimation.b;
                int timelineCount = timelines.b;
                for (int ii = 0; ii < timelineCount; ii++)
                {
                    ((Animation.Timeline) timelines.a(ii)).a(skeleton, previousTime, loopedTime, null, 1);
                }

                float alpha = current.j / current.k * current.m;
                // Once the mix weight reaches 1, the previous entry is handed off and cleared, so
                // later updates take the single-animation branch.
                if (alpha >= 1)
                {
                    alpha = 1;
                    state2.f.a(current.b);
                    current.b = null;
                }
                current.c.a(skeleton, lastTime, time, loop, events, alpha);
            }

            int events1 = events.b;

            for (int ii = 0; ii < events1; ii++)
            {
                events.a(ii);

                for (int i1 = 0; i1 < listenerCount; i1++)
                {
                    state2.d.a(i1);
                }
            }

            // Looping: completion is the wrap of time past endTime. With endTime 2, lastTime 1.9
            // and time 2.05, 1.9 > 0.05, so it completes. Non-looping: only the update that
            // crosses endTime completes. A looping track with endTime 0 gives NaN here and never
            // completes.
            boolean complete = loop ?
                    (lastTime % endTime > time % endTime) :
                    (lastTime < endTime && time >= endTime);
            if (complete)
            {
                if (current.l != null) current.l.a();

                int completeCount = state2.d.b;
                for (int i1 = 0; i1 < completeCount; i1++)
                {
                    state2.d.a(i1).a();
                }
            }

            // The next update's event window starts from this time.
            current.g = current.f;
        }

        //// end


        bounds.a(this.skeleton);
        if (animationCompleted)
        {
            animationCompleted = false;
            return true;
        }
        return false;
    }


    public static void draw(PolygonSpriteBatch batch, Skeleton skeleton)
    {
        renderer.a(batch, skeleton);
    }

}
