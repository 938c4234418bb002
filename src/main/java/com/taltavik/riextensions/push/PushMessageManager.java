/*
 * Takes a notification and a dialog from the server config in ExtensionManager.adConfig, validates
 * them, stores STICKY notifications in shared preferences and runs their JSON "actions".
 * initialize creates the sound pool and starts a thread that waits in checkServerNotifications.
 * That method starts ActionsRunnable, which calls doActions in preparation mode to register promo
 * animations and preload sounds. processNotifications later picks the stored item through
 * filterNotification, which applies the launch count and expiry. It waits for the item's delay and
 * then calls doActions in display mode to show dialogs and play sounds. soundPool, soundIds and
 * notificationThread are static state shared by both passes.
 */
package com.taltavik.riextensions.push;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.config.promoanim.PromoAnimationManager;
import com.taltavik.riextensions.ui.dialog.DialogBoxManager;
import com.taltavik.riextensions.utilities.DeviceUtility;
import com.taltavik.riextensions.utilities.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushMessageManager
{

    /**
     * Must run before any sound action, because it creates soundPool and soundIds.
     */
    public static void initialize()
    {
        try
        {
            // SoundPool.Builder exists from API 21. Older devices use the constructor with 10
            // streams, the music stream type and quality 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                soundPool = new SoundPool.Builder().setMaxStreams(10).build();
            }
            else {
                soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC,1);
            }
            soundIds = new HashMap<String, Integer>();
            // The poll loop sleeps between checks, so running it on this thread keeps initialize
            // from blocking its caller.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        checkServerNotifications();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Thread running the latest notification's actions. Both checkServerNotifications and
     * processNotifications replace it, and only processNotifications interrupts the old one first.
     */
    public static Thread notificationThread = null;

    /**
     * Set to false when a server notification is accepted and to true when a server dialog is
     * accepted. The dialog is handled second, so it wins when both arrive.
     */
    public static boolean dialogMode = false;

    private static SoundPool soundPool;
    /**
     * Maps a sound file name to the id returned by SoundPool.load. It is filled in the preparation
     * pass and read when a display-pass sound action plays.
     */
    private static HashMap<String,Integer> soundIds;

    /**
     * While this is non-null, exit actions only log and do not finish the activity.
     */
    public static ExitListener exitListener;

    private static ActionHandler actionHandler;

    public static void log(String msg)
    {
        Logger.log("PushMessageManager >>> "+msg);
    }

    /**
     * Runs each action in array order. isServerQuery true is the preparation pass: it registers
     * promo animations, preloads sounds and skips dialogs. false is the display pass: it shows
     * dialogs, plays sounds and skips promo registration. url, exit and REWARD behave the same in
     * both passes. A JSON error skips only the action that caused it.
     */
    public static void doActions(JSONArray actions, boolean isServerQuery)
    {
        log("doActions("+actions+")");

        for(int i=0;i<actions.length();i++)
        {
            try
            {
                JSONObject action = actions.getJSONObject(i);

                log("doAction(" + action + ")");

                // Only a "thread" value of exactly "ui" selects the main thread; any other value,
                // or no key at all, keeps url actions on a worker thread.
                boolean uiThread = false;
                try
                {
                    if(action.has("thread"))
                    {
                        String thread = action.getString("thread");
                        uiThread = thread.equals("ui");
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // A missing "type" leaves "Unknown", which matches no branch and reaches the final
                // log.
                String type = "Unknown";
                try
                {
                    type = action.getString("type");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                if (type.equals("dialogbox"))
                {
                    if(!isServerQuery)
                    {
                        try
                        {
                            JSONObject dialogBox = action.getJSONObject("dialogbox");
                            DialogBoxManager.showDialog(dialogBox);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                }
                else if (type.equals("url"))
                {
                    if (uiThread)
                    {
                        try
                        {
                            String url = action.getString("url");
                            log("startURLOnUIThread(" + url + ")");
                            DeviceUtility.runOnMainThread(new OpenUrlOnUiRunnable(url));
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // Off the main thread, startURL sends the url as a POST request instead
                        // of opening it.
                        new Thread(new OpenUrlRunnable(action)).start();
                    }
                }
                else if (type.equals("exit"))
                {
                    // ExitRunnable runs on the main thread and decides there whether to finish the
                    // activity or only log.
                    DeviceUtility.runOnMainThread(new ExitRunnable());
                }
                else if (type.equals("REWARD"))
                {
                    log("Rewarding user !!!");
                    // While no action handler is set, a REWARD action only logs.
                    if (actionHandler != null)
                    {
                        try
                        {
                            log("Sending event !!!");
                            action.getString("url");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                else if(type.equals("promo_anim"))
                {
                    if(isServerQuery)
                    {
                        try{
                            PromoAnimationManager.register(action);

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                else if(type.equals("sound"))
                {
                    try
                    {
                        final String fileName = action.getString("file");
                        if(isServerQuery)
                        {
                            // Sound names are resolved under the promoAnim directory, and
                            // isInsideDir rejects names that climb out of it, such as "../x.ogg".
                            String pathToDir = PromoAnimationManager.getDirPath("promoAnim");
                            String completePath = pathToDir+"/"+fileName;
                            if (!isInsideDir(pathToDir, completePath))
                            {
                                log("Sound file outside promo directory : " + fileName);
                                // continue moves to the next action without loading this sound.
                                continue;
                            }
                            // Loading the same file name again replaces its stored id.
                            soundIds.put(fileName,soundPool.load(completePath, 1));
                        }
                        else
                        {
                            // Plays at full volume on both channels with priority 1, no loop and
                            // normal rate. A name never loaded gives null from soundIds, and
                            // unboxing it throws into the catch below.
                            soundPool.play(soundIds.get(fileName), 1.0f, 1.0f, 1, 0, 1.0f);
                        }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    log("Unknown action type : "+type);
                    if(PromoAnimationManager.listener!=null)
                    {

                    }
                }
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
        }
    }

    /**
     * The calling thread decides the outcome, so the same url is opened or posted depending on
     * where doActions routed it.
     */
    public static void startURL(String url)
    {
        log("startURL("+url+")");
        if(DeviceUtility.isMainThread())
        {
            DeviceUtility.openUrl(url);
        }
        else
        {
            DeviceUtility.requestUrl(url, null, "POST");
        }
    }

    /**
     * Reads maximum_launch_count, saves it reduced by one under "notification", and reports
     * exhausted when the new count is 0 or less. For "3" the saved count is 2 and the result is
     * false; for "1" it is 0 and the result is true. A missing or non-numeric count returns true
     * and saves nothing.
     */
    private static boolean decrementLaunchCount(JSONObject notification)
    {
        boolean isExhausted = true;
        try
        {
            int temp = Integer.parseInt(notification.getString("maximum_launch_count"));
            temp -= 1;
            // put stores an int, and getString turns it back into text on the next read, so
            // parseInt keeps working.
            notification.put("maximum_launch_count", temp);
            DeviceUtility.saveString("notification", notification.toString());
            if(temp>0)
                isExhausted = false;
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return isExhausted;
    }

    /**
     * Chooses what processNotifications will run. The argument "dialog", in any case, selects the
     * stored dialog; anything else selects the stored notification. A stored item that parses and
     * is neither exhausted nor expired comes back as JSON text. Otherwise the argument is returned
     * unchanged, so a null argument with nothing usable stored returns null.
     */
    public static String filterNotification(String notification)
    {
        JSONObject tempNotification;
        String sharedNotification;
        boolean isDialog = false;
        if ("dialog".equalsIgnoreCase(notification))
        {
            sharedNotification = DeviceUtility.getString("dialog", null);
            isDialog = true;
        }
        else
        {
            sharedNotification = DeviceUtility.getString("notification", null);
        }


        if(sharedNotification != null)
        {
            try
            {
                tempNotification = new JSONObject(sharedNotification);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                return notification;
            }
                    boolean isExhausted ;

                if (isDialog)
                {
                    // Dialog items use DialogBoxManager's count check instead of
                    // decrementLaunchCount, so nothing is decremented or saved here for them.
                    isExhausted = DialogBoxManager.isLaunchCountExhausted(tempNotification);
                }
                else
                {
                    isExhausted = decrementLaunchCount(tempNotification);
                }

                // This check runs even when the notification is already exhausted, and on expiry
                // it also clears the promo animations and the stored item it was read from.
                boolean isExpired   = isExpired(tempNotification, isDialog ? "dialog" : "notification");

                if (isExhausted || isExpired)
                {
                    //Notification is useless
                }
                else
                {
                    // The stored item replaces the argument, so the caller runs the stored
                    // actions, including the launch count just saved.
                    notification = tempNotification.toString();
                }

        }

        return notification;
    }

    /**
     * Unregisters every promo_anim action, then deletes the item stored under key. A bad action is
     * skipped, and the rest are still handled.
     */
    public static void processPromoAnimations(JSONObject notificationToProcess, String key)
    {
        try
        {
            JSONArray actions = notificationToProcess.getJSONArray("actions");
            for(int i=0;i<actions.length();i++)
            {
                JSONObject action = actions.getJSONObject(i);

                try
                {
                    String type = action.getString("type");
                    if(type.equals("promo_anim"))
                    {
                        PromoAnimationManager.unregister(action);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Removal runs after the loop. It is skipped when "actions" is missing, because
            // getJSONArray throws first.
            DeviceUtility.removeString(key);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs a notification's actions in display mode on a new thread after its "delay". The
     * argument first goes through filterNotification, so a stored item can take its place. Text
     * that is not valid JSON is logged, and nothing runs.
     */
    public static void processNotifications(String notificationString)
    {
        log("processNotifications("+notificationString+")");

        String filteredNotificationString;

        JSONObject notificationToProcess =null;

        try
        {
            filteredNotificationString = filterNotification(notificationString);
            log("String to be Processed : "+filteredNotificationString);
            notificationToProcess = new JSONObject( filteredNotificationString);
            log("notificationToPrecess : "+notificationToProcess);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        try
        {
            if(notificationToProcess != null)
            {
                try
                {
                    // Only the latest notification thread is meant to run, so an earlier one that
                    // is still alive is interrupted before the field is replaced.
                    if(notificationThread != null)
                    {
                        if(notificationThread.isAlive())
                        {
                            notificationThread.interrupt();
                        }
                    }
                    // The final copy lets the anonymous Runnable capture the parsed notification.
                    final JSONObject json = notificationToProcess;
                    notificationThread = new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                try
                                {
                                    // delay is read as text and must parse as an int, such as
                                    // "1500"; the parsed value goes straight to
                                    // DeviceUtility.sleep.
                                    DeviceUtility.sleep(Integer.parseInt(json.getString("delay")) );
                                }
                                catch (Exception ee)
                                {
                                    // no usable delay, run the actions right away
                                }
                                // a newer notification interrupted the wait: these actions are cancelled
                                if (Thread.currentThread().isInterrupted())
                                {
                                    return;
                                }

                                final JSONArray actions = json.getJSONArray("actions");

                                PushMessageManager.doActions(actions,false);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });

                    notificationThread.start();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored notification's signature. When nothing is stored or the item can't be
     * read, it returns the four-letter text "null", not a null reference.
     */
    public  static String getSignature()
    {
        String signature = "null";
        try
        {
            String storedNotification = DeviceUtility.getString("notification", null);
            if(storedNotification != null)
            {
                JSONObject storedJson = new JSONObject(storedNotification);
                signature = storedJson.getString("signature");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return signature;
    }

    /**
     * Collects every problem into one message and returns true only when none was found. Required
     * keys are signature, notification_type, and both maximum_launch_count and expire_on_time. An
     * optional target_packageName must equal this app's package, and any version bounds must hold.
     * If an exception stops the checks, the result reflects only the problems found before it.
     */
    private static boolean isValidNotification(JSONObject notification)
    {
        String problem = "";

        try
        {
            if(!notification.has("signature"))
            {
                problem+= "signature key is missing.\n";
            }

            if(!notification.has("maximum_launch_count") || !notification.has("expire_on_time"))
            {
                problem+= "maximum_launch_count and/or expire_on_time keys is missing. Provide both.\n";
            }


            if(!notification.has("notification_type"))
            {
                problem+= "notification_type key is missing.\n";
            }

            if(notification.has("target_packageName"))
            {
                String notificationTarget = notification.getString("target_packageName");
                if(!notificationTarget.equals(DeviceUtility.getPackageName()))
                {
                    problem+= "This notification belongs to client "+notification.getString("target_packageName")+" This client is "+DeviceUtility.getPackageName();
                }

            }

            if(notification.has("minimum_appVersionName"))
            {
                // A positive compareVersion result here, or a negative one for the maximum bound
                // below, rejects the notification.
                if(DeviceUtility.compareVersion(notification.getString("minimum_appVersionName")) >0)
                {
                    problem+= "This notification will support on minimum appVersion of "+ notification.getString("minimum_appVersionName");
                }
            }

            if(notification.has("maximum_appVersionName"))
            {
                if(DeviceUtility.compareVersion(notification.getString("maximum_appVersionName")) <0)
                {
                    problem+= "This notification will support on maximum appVersion of "+ notification.getString("maximum_appVersionName");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if(problem.length()>0)
        {
            log("******************************Notification has following problems******************************************* : \n"+problem);
        }
        return problem.equals("");
    }

    /**
     * Waits for ExtensionManager.adConfig, then handles its "notification" and "dialog" entries
     * separately, each only if it passes isValidNotification. A notification starts its actions in
     * preparation mode on a new thread, and a dialog goes to DialogBoxManager.receiveDialog. Any
     * throwable, checked ones included, leaves the method unchanged through sneakyThrow.
     */
    public static void checkServerNotifications()
    {
            try
            {
                JSONObject response = null;
                // Up to 10000 checks with sleep(1000) between them; if adConfig is still null
                // after that, the method gives up.
                int pollsLeft =10000;
                while (ExtensionManager.adConfig == null && pollsLeft > 0) {
                    pollsLeft--;
                    DeviceUtility.sleep(1000);
                }

                if (ExtensionManager.adConfig == null)
                {
                    PushMessageManager.log("Failed to get ad orders from server");
                    return;
                }

                    if (ExtensionManager.adConfig.has("notification"))
                    {
                        response = ExtensionManager.adConfig.getJSONObject("notification");

                        if (isValidNotification(response))
                        {
                            log("Received notification via SERVER");
                            dialogMode = false;
                            PushMessageManager.log("receivedNewNotification(" + response + ")");
                            try
                            {
                                String notificationType = response.getString("notification_type");
                                // STICKY notifications are saved so that filterNotification can
                                // find them later. NON-STICKY ones are not saved, but both kinds
                                // start their actions below.
                                if (notificationType.equals("STICKY"))
                                {
                                    ContextWrapper ctx = (ContextWrapper) ExtensionManager.context;
                                    PushMessageManager.log("isAppInForeground : " + ExtensionManager.resumed);
                                    SharedPreferences pref = null;
                                    int tries = 0;
                                    boolean gotPreferences = false;
                                    // Up to 6 attempts (tries 0 to 5), 2 s apart, re-reading the
                                    // context after each failure.
                                    while (!gotPreferences && tries <= 5) {
                                        try {
                                            tries++;
                                            pref = ctx.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
                                            gotPreferences = true;

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            DeviceUtility.sleep(2000);
                                            ctx = (ContextWrapper) ExtensionManager.context;
                                            continue;
                                        }
                                    }
                                    // If every attempt failed, pref is still null and contains
                                    // throws into the catch. Nothing is stored, but the actions
                                    // still start.
                                    try {
                                        JSONObject oldNotification = null;
                                        if (pref.contains("notification")) {
                                            oldNotification = new JSONObject(pref.getString("notification", null));
                                            // A different signature means a new notification, so
                                            // the old one's promo animations are unregistered and
                                            // its stored item removed before the new one is
                                            // written. With the same signature, the stored copy
                                            // and its decremented launch count are kept.
                                            if (!oldNotification.getString("signature").equals(response.getString("signature"))) {
                                                processPromoAnimations(oldNotification, "notification");
                                                oldNotification = null;
                                            }
                                        }
                                        if (oldNotification == null) {
                                            // commit writes synchronously, so the item is saved
                                            // before the action thread starts.
                                            pref.edit().putString("notification", response.toString()).commit();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (notificationType.equals("NON-STICKY")) {
                                }
                                // This replaces notificationThread without interrupting an earlier
                                // thread, unlike processNotifications.
                                notificationThread = new Thread(new ActionsRunnable(response));

                                notificationThread.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Checked even when a notification was just handled, so one config can deliver
                    // both.
                    if (ExtensionManager.adConfig.has("dialog"))
                    {
                        response = ExtensionManager.adConfig.getJSONObject("dialog");
                        if (isValidNotification(response))
                        {
                            log("Received notification via SERVER");
                            dialogMode = true;
                            DialogBoxManager.receiveDialog(response);
                        }
                    }

            }
            catch (Throwable throwable)
            {
                // sneakyThrow never returns; the outer throw only tells the compiler that the
                // method ends here.
                throw sneakyThrow(throwable);
            }

    }

    /**
     * expire_on_time is compared as epoch milliseconds, and a missing or non-numeric value counts
     * as expired. Expiry also clears the promo animations and the item stored under key.
     */
    private static boolean isExpired(JSONObject notification, String key)
    {
        boolean isExpired = false;
        try{
            long tempTime = Long.parseLong(notification.getString("expire_on_time"));
            isExpired = (System.currentTimeMillis() > tempTime);
            if(isExpired)
            {
                processPromoAnimations(notification, key);
            }
        }catch (Exception e){
            e.printStackTrace();
            isExpired = true;
            processPromoAnimations(notification, key);
        }
        return isExpired;
    }

    /**
     * Canonicalizes both paths and checks that the target lies strictly below the base. With base
     * "/d/promoAnim", "../a.ogg" resolves to "/d/a.ogg" and fails, and the added separator stops
     * "/d/promoAnimX/a.ogg" from matching. A null dirPath becomes the text "null". The IOException
     * canonicalization can throw is logged by the catch in doActions.
     */
    private static boolean isInsideDir(String dirPath, String path) throws IOException
    {
        String base = new File(String.valueOf(dirPath)).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    // rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased at runtime, so the original throwable is thrown as
        // it is.
        throw (T) thrown;
    }
}
