/*
 * Wraps one Spine skeleton and its animation state. The path constructor loads the texture atlas
 * and skeleton JSON from internal files, and it creates the atlas on the main thread even when
 * called from another thread. The other constructor reuses an atlas and skeleton data that are
 * already loaded. Each update advances the animation by a fixed 1/60 s, poses the skeleton and
 * refreshes its bounds. update reports true once after a completion, and draw renders any skeleton
 * through the shared renderer.
 */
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

public final class SkeletonAnimator
{
    public TextureAtlas atlas;
    public Skeleton skeleton;
    public AnimationState animationState;
    public AnimationStateData stateData;
    public SkeletonBounds bounds = new SkeletonBounds();
    boolean animationCompleted;
    /**
     * One renderer shared by all instances, refreshed from GameApplication by each constructor.
     */
    static SkeletonRenderer renderer = GameApplication.instance.skeletonRenderer;
    public String tag;
    Actor callback;
    public SkeletonJson json;
    String atlasName;
    /**
     * Declared volatile because the main thread sets it inside the posted runnable while the
     * constructing thread spins on it.
     */
    volatile boolean atlasLoaded = false;


    public SkeletonAnimator(final String path, Actor callback)
    {
        String name;
        // name is either the whole path or its tail from the last "/", and the atlas and JSON
        // files are looked up inside the path folder under that name.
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
        // libGDX textures must be created on the thread that owns the GL context. Other threads
        // therefore post the atlas load to that thread and poll every 5 ms until it is done, which
        // blocks the calling thread for the whole load.
        if (Thread.currentThread().getId() != GameApplication.mainThreadId)
        {
            atlasLoaded = false;
            Gdx.app.postRunnable(new Runnable()
            {
                public void run()
                {
                    atlas = new TextureAtlas(Gdx.files.internal(path + "/" + atlasName + ".atlas"));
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
            atlas = new TextureAtlas(Gdx.files.internal(path + "/" + name + ".atlas"));
        }
        json = new SkeletonJson(atlas);
        // Scales every coordinate read from the JSON by 0.06; it must be set before
        // readSkeletonData to take effect.
        json.setScale(0.06f);

        SkeletonData data = json.readSkeletonData(Gdx.files.internal(path + "/" + name + ".json"));
        skeleton = new Skeleton(data);
        skeleton.setFlipY(true);


        stateData = new AnimationStateData(skeleton.getData());
        animationState = new AnimationState(stateData);
        // The listener only sets a flag, which update reads and clears, so a completion is
        // reported on the next update call.
        animationState.addListener(new AnimationState.AnimationStateAdapter()
        {

            @Override
            public void complete(AnimationState.TrackEntry entry)
            {
                animationCompleted = true;
            }
        });

        animationCompleted = false;

        this.callback = callback;
        tag = "";
    }

    /**
     * No file access and no callback Actor: the caller supplies an atlas and skeleton data already
     * loaded, and json stays null.
     */
    public SkeletonAnimator(TextureAtlas atlas, SkeletonData data)
    {
        renderer = GameApplication.instance.skeletonRenderer;
        this.atlas = atlas;

        skeleton = new Skeleton(data);
        skeleton.setFlipY(true);

        stateData = new AnimationStateData(skeleton.getData());
        animationState = new AnimationState(stateData);

        animationState.addListener(new AnimationState.AnimationStateAdapter()
        {

            @Override
            public void complete(AnimationState.TrackEntry entry)
            {
                animationCompleted = true;
            }
        });

        animationCompleted = false;
        callback = null;
        tag = "";
    }



    /**
     * Returns true at most once for any number of completions since the last call, because the
     * flag is a single boolean.
     */
    public boolean update()
    {
        skeleton.updateWorldTransform();

        animationState.update(0.016666668f); // fixed 1/60 s step; update() multiplies by timeScale itself
        animationState.apply(skeleton);


        // Passing true also recomputes the bounding box, so the bounds match the pose just
        // applied.
        bounds.update(this.skeleton, true);
        if (animationCompleted)
        {
            animationCompleted = false;
            return true;
        }
        return false;
    }


    public static void draw(PolygonSpriteBatch batch, Skeleton skeleton)
    {
        renderer.draw(batch, skeleton);
    }

}
