/*
 * Chooses an offline promo from the bundled assets, based on which listed packages are not
 * installed and how many times each promo has already been picked. It copies that promo's png,
 * skeleton json, atlas and actions files from "promoanimoffline/<promo>" into a private directory
 * of the same name, then loads its actions and spots into PromoAnimationManager. init must run
 * first, because it sets cacheDir and the File fields that copyAssets and getAssetFile read. The
 * store dictionary is shared: init fills it with the cached files, and setAssets, called from
 * PromoAnimationManager.register, overwrites the same three keys.
 */
package com.taltavik.riextensions.config.promoanim;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.DeviceUtility;
import com.taltavik.riextensions.utilities.KeyValueDictionary;
import com.taltavik.riextensions.utilities.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PromoInstaller
{
    private static String cacheDir;
    /**
     * Target files inside cacheDir; they stay null until init runs.
     */
    private static File atlasFile, pngFile, jsonFile, actionsFile;
    /**
     * Keys are "actions", "textureAtlas" and "skeletonJson"; "actions" holds a File after init but
     * a JSONArray after setAssets.
     */
    public static KeyValueDictionary store = new KeyValueDictionary();
    /**
     * Set true at the end of copyAssets; each copy catches its own exceptions, so this happens
     * even when a single copy fails.
     */
    public static boolean ready;
    /**
     * Name of the chosen asset folder under "promoanimoffline", or null when nothing was chosen.
     */
    public static String currentPromo;
    /**
     * Static buffer that holds each line while loadActionsJson reads actions.json.
     */
    private static String line;

    public static void init()
    {
        String promoToShow = null;
        log("init called");
        cacheDir = PromoAnimationManager.getDirPath("promoanimoffline");
        ready = false;

        // Null when the package list could not be read; in that case no promo is chosen.
        String apps = getInstalledPackages();
        log("getAnimationToPromote : installedApps = " + apps);

        // pick the first game that is not installed and has been promoted fewer than 10 times
        if(apps != null)
        {
            List<String> installedApps = Arrays.asList(apps.split(";"));

            // Pick counts are stored as strings and default to "0" before the first pick.
            int alphagunsCount = Integer.parseInt(DeviceUtility.getString("alphaguns_promo_count", "0"));
            int ja2Count = Integer.parseInt(DeviceUtility.getString("ja2_promo_count", "0"));
            int bmxCount = Integer.parseInt(DeviceUtility.getString("bmxkid_promo_count", "0"));
            int as2Count = Integer.parseInt(DeviceUtility.getString("as2_promo_count", "0"));
            int jaCount = Integer.parseInt(DeviceUtility.getString("ja1_promo_count", "0"));


            // Checks run in a fixed priority order. If jungleadventures2 already has a count of
            // 10, then 10 < 10 fails and alphaguns is tried next. The winner's count is raised in
            // storage when it is picked, so each init call uses up one of its ten showings.
            if(!installedApps.contains("com.taltavik.jungleadventures2") && ja2Count < 10)
            {
                promoToShow = "jungleadventures2";
                DeviceUtility.saveString("ja2_promo_count", String.valueOf(ja2Count + 1));
            }
            else if(!installedApps.contains("com.taltavik.alphaguns") && alphagunsCount < 10)
            {
                promoToShow = "alphaguns";
                DeviceUtility.saveString("alphaguns_promo_count", String.valueOf(alphagunsCount + 1));
            }
            else if(!installedApps.contains("com.taltavik.jungleadventures") && jaCount < 10)
            {
                promoToShow = "jungleadventures";
                DeviceUtility.saveString("ja1_promo_count", String.valueOf(jaCount + 1));
            }
            else if(!installedApps.contains("com.taltavik.adventurestory2") && as2Count < 10)
            {
                promoToShow = "adventurestory2";
                DeviceUtility.saveString("as2_promo_count", String.valueOf(as2Count + 1));
            }
            else if(!installedApps.contains("com.taltavik.bmxkid") && bmxCount < 10)
            {
                promoToShow = "bmxkid";
                DeviceUtility.saveString("bmxkid_promo_count", String.valueOf(bmxCount + 1));
            }
            else
                log("Nothing to promote");
        }

        currentPromo = promoToShow;
        // The file paths are set whether or not a promo was chosen.
        atlasFile = new File(cacheDir + "/skeleton.atlas");
        pngFile = new File(cacheDir + "/skeleton.png");
        jsonFile = new File(cacheDir + "/skeleton.json");
        actionsFile = new File(cacheDir + "/actions.json");

        if(currentPromo != null)
        {
            // Files are copied before the store entries are set; loadActionsJson itself reads
            // actions.json straight from the assets, not from the copy.
            copyAssets(currentPromo);
            store.putValue("actions", PromoInstaller.getAssetFile("actions"));
            store.putValue("textureAtlas", PromoInstaller.getAssetFile("textureAtlas"));
            store.putValue("skeletonJson", PromoInstaller.getAssetFile("skeletonJson"));
            loadActionsJson();
        }
        else
        {
            // With no promo chosen, the store is left as it was.
            ready = false;
        }
    }

    /**
     * Reads the chosen promo's bundled actions.json and joins its lines without separators. It
     * then sets PromoAnimationManager.actions and importScale and rebuilds the spots. If reading
     * fails, the text stays empty, and new JSONObject("") throws the JSONException caught below.
     * Number-format errors from loadSpots are not JSONExceptions and reach the caller of init.
     */
    private static void loadActionsJson()
    {
        try
        {
            StringBuilder text = new StringBuilder();
            try
            {
                InputStream inputStream = ((Context) ExtensionManager.context).getAssets().open("promoanimoffline/"+currentPromo+"/actions.json");
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                while ((line = reader.readLine()) != null)
                    text.append(line);
                reader.close();
            } catch (IOException e)
            {
                log("failed to read actions json");
                e.printStackTrace();
            }
            JSONObject actionsJsonObject = new JSONObject(text.toString());

            log("actions = " + actionsJsonObject.toString());

            PromoAnimationManager.actions = actionsJsonObject.getJSONArray("actions");
            PromoAnimationManager.importScale = Float.parseFloat(actionsJsonObject.getString("import_scale"));

            PromoAnimationManager.loadSpots(actionsJsonObject);
        }
        catch (JSONException ex)
        {
            log("Invalid action Json Object");
            ex.printStackTrace();
        }
    }

    /**
     * Overwrites the three store entries with the registered promo's data, replacing any values
     * init stored.
     */
    public static void setAssets(File textureAtlasFile, File skeletonJsonFile, JSONArray actions)
    {
        store.putValue("actions", actions);
        store.putValue("textureAtlas", textureAtlasFile);
        store.putValue("skeletonJson", skeletonJsonFile);
    }

    /**
     * Matches the asset name case-insensitively and returns null for any name other than the three
     * known ones.
     */
    private static File getAssetFile(String assetName)
    {
        if(assetName.equalsIgnoreCase("actions")) return actionsFile;
        else if(assetName.equalsIgnoreCase("textureAtlas")) return atlasFile;
        else if(assetName.equalsIgnoreCase("skeletonJson")) return jsonFile;
        else return null;
    }

    /**
     * Each of the four files is copied in its own try block, so one missing asset does not stop
     * the others. FileOutputStream replaces any existing file, and data moves in 4096-byte chunks.
     */
    private static void copyAssets(String folderName)
    {
        log(" "+folderName);
        String rootPath = "promoanimoffline";
        String path = rootPath+"/"+folderName;

        try
        {
            InputStream in = ((Context) ExtensionManager.context).getAssets().open(path+"/skeleton.png");
            FileOutputStream out = new FileOutputStream(pngFile);
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1)
                out.write(buf, 0, len);
            in.close();
            out.close();

            log("skeleton png created");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }


        try
        {
            InputStream in = ((Context) ExtensionManager.context).getAssets().open(path+"/skeleton.json");
            FileOutputStream out = new FileOutputStream(jsonFile);
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1)
                out.write(buf, 0, len);
            in.close();
            out.close();

            log("skeleton json created");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }


        try
        {
            InputStream in = ((Context) ExtensionManager.context).getAssets().open(path+"/skeleton.atlas");
            FileOutputStream out = new FileOutputStream(atlasFile);
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1)
                out.write(buf, 0, len);
            in.close();
            out.close();

            log("skeleton atlas created");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        try
        {
            InputStream in = ((Context) ExtensionManager.context).getAssets().open(path+"/actions.json");
            FileOutputStream out = new FileOutputStream(actionsFile);
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1)
                out.write(buf, 0, len);
            in.close();
            out.close();

            log("actions json creted");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        ready = true;
    }

    /**
     * Builds a ";"-joined list of installed non-system package names, such as "a.b;c.d", or
     * returns null on any error, including when the context is not an Activity.
     */
    public static String getInstalledPackages()
    {
        String apps = "";
        try
        {
            Activity activity = (Activity) ExtensionManager.context;
            PackageManager pm = activity.getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            for(int i = 0 ; i < packages.size() ; i++)
            {
                ApplicationInfo appInfo = packages.get(i);
                // ApplicationInfo.FLAG_SYSTEM is the lowest bit, so the masked value is 0 or 1,
                // and this keeps only apps without the system flag.
                if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1)
                {
                    apps += appInfo.packageName + ";";
                }
            }

            // Removes the trailing ';'. With no matching apps the string is empty, substring(0,
            // -1) throws, and the catch below makes the method return null.
            apps = apps.substring(0, apps.length()-1);

            return apps;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    private static void log(String message)
    {
        // The prefix marks log lines from this class.
        Logger.log("<<Container>> "+message);
    }
}
