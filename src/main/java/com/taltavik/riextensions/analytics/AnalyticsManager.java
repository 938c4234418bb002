/*
 * Records analytics events, session markers and a hashed user id by writing them to Logger.
 * logEvent adds the app's launch count to the caller's dictionary and calls sendEvent. sendEvent
 * copies every key and value as strings into the shared eventParams map, and also fills a Bundle
 * in which whitespace in keys and values becomes underscores. init checks the settings for a
 * flurry_key before doing anything else. All fields are static, so every caller shares the same
 * event map.
 */
package com.taltavik.riextensions.analytics;

import android.os.Build;
import android.os.Bundle;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.KeyValueDictionary;
import com.taltavik.riextensions.utilities.Logger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public final class AnalyticsManager
{
    /**
     * Cleared at the start of every sendEvent call, so it holds only the most recent event's
     * parameters.
     */
    private static Map<String, String> eventParams = new HashMap<>();

    public static List<List<NameValuePair>> queuedRequests = new ArrayList<>();

    public static List<NameValuePair> requestParams = new ArrayList<>();

    public static String analyticsUrl   = "http://analytics-server.example/analytics/gameanalytics.php";
    /**
     * Gates only the session log line in init; the other log calls ignore it.
     */
    public static boolean loggingEnabled    = true;


    public static void init()
    {
        Logger.log("Analytics Manager init");

        // With no flurry_key setting, init stops here.
        if(ExtensionManager.settings.getValue("flurry_key") == null)
        {
            Logger.log("flurry not found");
            return;//if flurry key is not present skip flurry
        }

        try {
            // Runs only on API 16 and later; older devices skip the block without logging.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Map<String, String> dict = new HashMap<String, String>();

                dict.put("IAB", "iabString");
                if(loggingEnabled)
                {
                    Logger.log("Analytics Manager startSession");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void setLoggingEnabled(boolean enabled)
    {
        loggingEnabled=enabled;
    }
    /**
     * Returns the SHA-256 of the UTF-8 text as 64 lowercase hex digits, or the text "EXCEPTION"
     * when the digest or the encoding is unavailable.
     */
    private static String sha256Hex(String text)
    {
        Logger.log("User ID = " + text);
        String hexString;
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff turns the signed byte into 0 to 255, so -1 gives 255 and "ff".
                // A value below 16, such as 10, gives "a", and the leading '0' keeps every byte at
                // two digits.
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) builder.append('0');
                builder.append(hex);
            }
            Logger.log("Hex String  = "+ builder);
            hexString = builder.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            hexString = "EXCEPTION";
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            hexString = "EXCEPTION";
        }
        return hexString;

    }
    public static void startSession()
    {
        Logger.log("Analytics Manager startSession");
    }

    public static void endSession()
    {
        Logger.log("Analytics Manager endSession");
    }

    /**
     * Adds launchCount to the caller's dictionary before sending. A null dictionary makes putValue
     * throw, which is logged, and sendEvent is not called.
     */
    public static void logEvent(String eventName, KeyValueDictionary keyValues)
    {
        try{
            keyValues.putValue("launchCount", ExtensionManager.launchCount);
            sendEvent(eventName, keyValues);
        }catch (Exception e){
            Logger.log("Error logging Event");
        }
    }

    public static void sendEvent(String eventName, KeyValueDictionary keyValues)
    {
        Logger.log("Analytics Manager logEvent:" + eventName);
        eventParams.clear();
        if (keyValues != null)
        {
            Object[] keys = keyValues.getKeys();
            // More than 10 keys also logs a separate event named "argument OverFlow " plus the
            // name, and the parameters are still copied afterwards.
            if (keys.length > 10)
            {
                Logger.log("WARNING!!! MORE THAN 10 PARAMETERS SENT WITH EVENT (MAX 10 for FLURRY, MAX 25 for Firebase)");
                // This nested call runs before the loop below, so its clear of eventParams does
                // not wipe this event's parameters.
                sendEvent("argument OverFlow " + eventName, null);
            }

            for (int i = 0; i < keys.length; i++)
            {
                eventParams.put(keys[i].toString(), keyValues.getValue(keys[i]).toString());
                Logger.log(keys[i] + " --> " + keyValues.getValue(keys[i]));
            }
        }

        try {
            {
                Bundle bundle = new Bundle();
                Object[] keys = keyValues.getKeys();

                try
                {
                    Logger.log("FB Event ===>" + eventName.replaceAll("\\s+", "_"));
                    for ( int i  = 0 ; i < keys.length ; i++)
                    {
                        Logger.log("key ===>" + ((""+ keys[i])).replaceAll("\\s+", "_")+ " \n value ===> "+((""+keyValues.getValue(keys[i]))).replaceAll("\\s+", "_"));
                        // Runs of whitespace collapse to one underscore, so "level up  now"
                        // becomes "level_up_now". Concatenating with "" turns a null key or value
                        // into "null".
                        bundle.putString(((""+ keys[i])).replaceAll("\\s+", "_") , (("" + keyValues.getValue(keys[i]))).replaceAll("\\s+", "_"));
                    }

                }
                catch (Exception e) {
                    Logger.log("Error Logging FireBaseEvent");
                    e.printStackTrace();
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the hash is logged here, though sha256Hex also logs the raw id it receives.
     */
    public static void setUserId(String userId)
    {
        Logger.log("Flurry unique id set = "+sha256Hex (userId));
    }
}
