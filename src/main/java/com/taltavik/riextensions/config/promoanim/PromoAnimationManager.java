/*
 * Registers a promo animation described by a JSON object and keeps its parsed settings in static
 * fields. register saves the JSON and copies or downloads each listed file into a private
 * "promoAnim" directory. It then marks the JSON as registered, parses its actions, spots and
 * import scale, and hands the assets to PromoInstaller. unregister deletes that directory and the
 * saved JSON and resets the indices, and register always calls it first, so each registration
 * starts from nothing. PromoInstaller also writes actions and importScale directly and calls
 * loadSpots for its offline promos, so both classes share this state.
 */
package com.taltavik.riextensions.config.promoanim;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.DeviceUtility;
import com.taltavik.riextensions.utilities.Logger;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PromoAnimationManager
{
	/**
	 * Atlas and skeleton files that register passes to PromoInstaller.setAssets once parsing
	 * succeeds.
	 */
	public static File textureAtlasFile, skeletonJsonFile;

    /**
     * Default table of the nine known spot ids, each holding the PromoSpot constructor defaults;
     * loadSpots replaces it with a fresh table of the same ids before applying JSON values.
     */
    public static PromoSpot[] spots = {
			new PromoSpot("menu"),
			new PromoSpot("level_select"),
			new PromoSpot("character_select"),
			new PromoSpot("level_loading"),
			new PromoSpot("level_pause"),
			new PromoSpot("level_complete"),
			new PromoSpot("level_over"),
			new PromoSpot("help"),
            new PromoSpot("credits")
	};
	/**
	 * The "actions" array of the current promo, set either by register or by
	 * PromoInstaller.loadActionsJson.
	 */
	protected static JSONArray actions;
	/**
	 * Parsed from the "import_scale" value, which is read as a string and converted with
	 * Float.parseFloat.
	 */
	protected static float importScale;
	/**
	 * Both are reset to -1 by unregister.
	 */
	protected static int spotIndex, adIndex;
	/**
	 * Cleared by unregister.
	 */
	protected static boolean loaded;
	/**
	 * Set for the whole of register so that a register call made while one is running returns at
	 * once; cleared before each return.
	 */
	private static boolean registering;
	public static PromoAnimationManager.Listener listener;

	/**
	 * Context.getDir creates the named app-private directory if needed and returns it;
	 * ExtensionManager.context must be a Context or the cast throws.
	 */
	public static String getDirPath(final String directory)
	{
		final Context context = (Context)ExtensionManager.context;
		return context.getDir(directory, Context.MODE_PRIVATE).getPath();
	}

	public static void register(JSONObject promoAction)
	{
		if(registering) return;

		registering = true;
		// Removing the previous promo's files and saved JSON first means files from an earlier
		// promo do not stay in the directory next to the new ones.
		unregister(promoAction);
		log("Registering promoAction " + promoAction);

		try
		{
			// The JSON is saved before the files are fetched, and it is saved again further down
			// once the registered marker has been added.
			DeviceUtility.saveString("promo_action_json", promoAction.toString());
			JSONArray files = promoAction.getJSONArray("files");

			for(int i = 0 ; i < files.length() ; i++)
			{
				String path = files.getString(i);
				// Keeps the text after the last '/', so "assets/promo/skeleton.png" becomes
				// "skeleton.png"; with no '/', lastIndexOf returns -1 and the whole path is kept.
				// Two entries with the same file name write to the same destination.
				String fileName = path.substring(path.lastIndexOf('/') + 1);
				String promoFileDest = getDirPath("promoAnim") + "/" + fileName;

				// Paths starting with "assets/" are copied from the bundled assets, and any other
				// path is passed to downloadFile.
				if(path.startsWith("assets/"))
				{
					if(!DeviceUtility.copyAssetToFile(path, promoFileDest))
					{
						log("Failed to copy file " + path);
						// Rolls back after a failed copy: unregister deletes the directory and the
						// saved JSON, the marker is dropped from the in-memory object, and the
						// guard is cleared so a later call can try again.
						unregister(promoAction);
						promoAction.remove("promo_action_isregistered");
						registering = false;
						return;
					}
				}
				else if(!DeviceUtility.downloadFile(path, promoFileDest))
				{
					log("Failed to download file " + path);
					unregister(promoAction);
					promoAction.remove("promo_action_isregistered");
					registering = false;
					return;
				}
			}

			// The marker is stored as the string "true", and saving again makes the persisted copy
			// carry it.
			promoAction.put("promo_action_isregistered", "true");
			DeviceUtility.saveString("promo_action_json", promoAction.toString());
		}
		catch (final JSONException ex)
		{
			// A JSONException here, such as a missing "files" array, is only printed, and control
			// still falls through to the parsing step below.
			ex.printStackTrace();
		}

		log("Promo Action registered " + promoAction);

		// Steps run in order and the first failure skips the rest: a bad "import_scale" leaves
		// actions and spots already updated but setAssets not called.
		try
		{
			actions = promoAction.getJSONArray("actions");
			loadSpots(promoAction);
			importScale = Float.parseFloat(promoAction.getString("import_scale"));

			PromoInstaller.setAssets(textureAtlasFile, skeletonJsonFile, actions);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		registering = false;
	}

	public static void unregister(final JSONObject promoAction)
	{
		try
		{
			log("Unregistering " + promoAction);
			DeviceUtility.deleteRecursively(new File(getDirPath("promoAnim")));
			DeviceUtility.removeString("promo_action_json");

			loaded = false;
			spotIndex = -1;
			adIndex = -1;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

    /**
     * Rebuilds the spot table from the "spots" array of a promo JSON, matching entries to the nine
     * known ids by "name". Any JSONException, or a runtime parse error from a malformed number,
     * leaves the table partly filled.
     */
    protected static void loadSpots(final JSONObject animationJson) throws JSONException
    {
        JSONArray spotArray = animationJson.getJSONArray("spots");

        // Starting from a fresh table makes spots absent from this JSON fall back to defaults
        // instead of keeping values from an earlier load.
        spots = new PromoSpot[]{new PromoSpot("menu"),new PromoSpot("level_select"),new PromoSpot("character_select"),new PromoSpot("level_loading"),new PromoSpot("level_pause"),new PromoSpot("level_complete"),new PromoSpot("level_over"),new PromoSpot("help"), new PromoSpot("credits")};

        for(int s = 0 ; s < spotArray.length() ; s++)
        {
            JSONObject spotJson = spotArray.getJSONObject(s);

            String spotId = spotJson.getString("name");
            String animation = spotJson.getString("animation");

            boolean isNativeAd = false;
            String drawableType = null;
            int drawableWidth = 0, drawableHeight = 0;
            String drawableBone = null;
            int adWidth = 0, adHeight = 0, adBoneRotation = 0, adDuration = 0, adLoops = 0;
            String adBone = null, popupAnimation = null, triggerAnimationSmall = null,
					triggerAnimationLarge = null, transitionAnimation = null;

            boolean isVideo = false;

            log("has native ad " + isNativeAd);

            // The flag is read as a string; Boolean.parseBoolean yields true only for "true" in
            // any letter case, so anything else means false.
            if(spotJson.has("isNativeAd"))
                isNativeAd = Boolean.parseBoolean(spotJson.getString("isNativeAd"));


            // Native-ad fields are read only when isNativeAd is true; for other spots they keep
            // their null, 0 or false defaults.
            if(isNativeAd)
            {
                if(spotJson.has("drawableType"))
                {
                    drawableType = spotJson.getString("drawableType");
                    log("has drawable type " + drawableType);
                }

                if(spotJson.has("drawableBone"))
                {
                    drawableBone = spotJson.getString("drawableBone");
                    log("has drawable bone " + drawableBone);
                }

                if(spotJson.has("drawableDimensions"))
                {
                    // The format is "width,height", so "300,250" gives 300 and 250; a value
                    // without a comma throws ArrayIndexOutOfBoundsException, which is not a
                    // JSONException and escapes this method.
                    String drawableDimension = spotJson.getString("drawableDimensions");
                    drawableWidth = Integer.parseInt(drawableDimension.split(",")[0]);
                    drawableHeight = Integer.parseInt(drawableDimension.split(",")[1]);
                    log("has drawable dimensions " + drawableDimension);
                }

                if(spotJson.has("adBone"))
                    adBone = spotJson.getString("adBone");

                if(spotJson.has("adBoneRotation"))
                    adBoneRotation = Integer.parseInt(spotJson.getString("adBoneRotation"));

                if(spotJson.has("adDimensions"))
                {
                    String adDimension = spotJson.getString("adDimensions");
                    adWidth = Integer.parseInt(adDimension.split(",")[0]);
                    adHeight = Integer.parseInt(adDimension.split(",")[1]);
                }

                if(spotJson.has("triggerAnimationSmall"))
                    triggerAnimationSmall = spotJson.getString("triggerAnimationSmall");

				if(spotJson.has("triggerAnimationLarge"))
					triggerAnimationLarge = spotJson.getString("triggerAnimationLarge");

				if(spotJson.has("popUpAnimation"))
					popupAnimation = spotJson.getString("popUpAnimation");

				if(spotJson.has("transitionAnimation"))
					transitionAnimation = spotJson.getString("transitionAnimation");

				if(spotJson.has("adDuration"))
					adDuration = Integer.parseInt(spotJson.getString("adDuration"));

				if(spotJson.has("adLoops"))
					adLoops = Integer.parseInt(spotJson.getString("adLoops"));

				if(spotJson.has("isVideo"))
					isVideo = Boolean.parseBoolean(spotJson.getString("isVideo"));
            }

            // Position, rotation and scale are required for every spot, and a missing key throws
            // JSONException, which stops the remaining spots. For example, a scale of "1.5,2"
            // gives scaleX 1.5 and scaleY 2.0.
            String spotPosition = spotJson.getString("position");
            int positionX = Integer.parseInt(spotPosition.split(",")[0]);
            int positionY = Integer.parseInt(spotPosition.split(",")[1]);
            int rotation = Integer.parseInt(spotJson.getString("rotation"));

            String scale = spotJson.getString("scale");
            float scaleX = Float.parseFloat(scale.split(",")[0]);
            float scaleY = Float.parseFloat(scale.split(",")[1]);

            log("Spot to be loaded (" + spotId + "," + animation + ", " + positionX + ", " + positionY + ", " + rotation + ", " + scaleX + ", " + scaleY + "," + drawableBone + ")");

            // A name that matches none of the nine ids is ignored; if the JSON lists the same name
            // twice, the later entry overwrites the earlier one.
            for(int i = 0 ; i < spots.length ; i++)
            {
                PromoSpot spot = spots[i];
                if(!spot.spotId.equals(spotId))
                    continue;

                spot.animation = animation;
                spot.positionX = positionX;
                spot.positionY = positionY;
                spot.rotation = rotation;
                spot.scaleX = scaleX;
                spot.scaleY = scaleY;
                spot.isNativeAd = isNativeAd;
                spot.drawableType = drawableType;
                spot.drawableBone = drawableBone;
                spot.drawableWidth = drawableWidth;
                spot.drawableHeight = drawableHeight;
                spot.adBone = adBone;
                spot.adWidth = adWidth;
                spot.adHeight = adHeight;
                spot.adBoneRotation = adBoneRotation;
                spot.popUpAnimation = popupAnimation;
                spot.triggerAnimationSmall = triggerAnimationSmall;
				spot.triggerAnimationLarge = triggerAnimationLarge;

				spot.adDuration = adDuration;
				spot.adLoops = adLoops;
				spot.transitionAnimation = transitionAnimation;
				spot.isVideo = isVideo;

                log("Spot loaded " + spot);
            }
        }
    }

    private static void log(final String message)
    {
        // The prefix marks log lines from this class.
        Logger.log("PromoAnimationManager.java >>> " + message);
    }

    /**
     * Empty interface that serves only as the type of the listener field.
     */
    public interface Listener
    {
    }
}
