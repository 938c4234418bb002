/*
 * Static helpers the SDK calls for its preference file, main-thread posting, HTTP requests,
 * analytics parameters, device and version facts, and file copying. Every method casts
 * ExtensionManager.context, so it must be set before the first call, and openUrl also needs it to
 * be an Activity. Network calls use ExtensionManager.timeoutMs for both connect and read. They log
 * or print failures and return null or false rather than throwing. Downloads and asset copies both
 * end in writeFile.
 */
package com.taltavik.riextensions.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.config.promoanim.PromoInstaller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

/**
 * Device, preference, thread and network helpers of the SDK. Every method takes its Context from
 * ExtensionManager.context, the launching Activity.
 */
public final class DeviceUtility {

    /**
     * The SDK's own preference file; PushMessageManager and DialogBoxManager open the same file by
     * name.
     */
    public static SharedPreferences getPreferences() {
        // MODE_PRIVATE limits the file to this app; a different name here would separate the SDK's
        // data from what the other classes read.
        return ((Context) ExtensionManager.context).getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    /**
     * Written at once with commit(). A null value removes the key.
     */
    public static void saveString(String key, String value) {
        // commit() blocks until the write is done, unlike apply(); its success result is ignored.
        getPreferences().edit().putString(key, value).commit();
    }

    public static void removeString(String key) {
        getPreferences().edit().remove(key).commit();
    }

    /**
     * An interrupt ends the wait early and stays set on the thread, for the caller to see.
     */
    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        // The runnable is queued on the main Looper and never run inline, even when the caller is
        // already on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static boolean isMainThread() {
        // myLooper() is null on a thread without a Looper, which gives false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void openUrl(String url) {
        ((Activity) ExtensionManager.context).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Sends params (null sends nothing) as a form body and returns the trimmed response text, or
     * null when the request fails or the status is not 2xx.
     */
    public static String requestUrl(String url, String params, String method) {
        // Declared outside the try so that finally can disconnect whichever step throws.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(ExtensionManager.timeoutMs);
            connection.setReadTimeout(ExtensionManager.timeoutMs);
            connection.setRequestMethod(method);
            // Only POST writes a body; for any other method params is ignored, and query data has
            // to be in the URL.
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                // A null params still opens the stream and sends an empty body.
                out.write((params == null ? "" : params).getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode sends the request and waits for the reply, bounded by the read
            // timeout.
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                Logger.log("requestUrl " + url + " status " + status);
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is rejoined with '\n'; trim then drops the last one along with any
                // leading or trailing whitespace, so a blank body gives an empty string, not null.
                response.append(line).append('\n');
            }
            reader.close();
            return response.toString().trim();
        } catch (Exception e) {
            Logger.log("requestUrl " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static KeyValueDictionary buildAnalyticsParams() {
        KeyValueDictionary data = new KeyValueDictionary();
        // ANDROID_ID can be null, so an empty value is sent instead and the deviceUID key is
        // always present.
        String deviceUID = Settings.Secure.getString(((Context) ExtensionManager.context).getContentResolver(), Settings.Secure.ANDROID_ID);
        data.putValue("deviceUID", deviceUID == null ? "" : deviceUID);
        return data;
    }

    /**
     * "key=value" pairs joined by '&', both URL-encoded; empty for an empty dictionary.
     */
    public static String buildQueryString(KeyValueDictionary data) {
        StringBuilder query = new StringBuilder();
        Object[] keys = data.getKeys();
        for (int i = 0; i < keys.length; i++) {
            // The separator goes before every pair but the first: taken in getKeys order, keys a
            // and b with values 1 and "x y" give a=1&b=x+y.
            if (i > 0) {
                query.append('&');
            }
            try {
                // String concatenation turns a null key or value into the text null instead of
                // throwing.
                query.append(URLEncoder.encode("" + keys[i], "UTF-8")).append('=').append(URLEncoder.encode("" + data.getValue(keys[i]), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return query.toString();
    }

    public static String getInstalledApps() {
        return PromoInstaller.getInstalledPackages();
    }

    public static boolean isDeviceRooted() {
        // Any single sign is enough: test-keys in Build.TAGS, or any of the listed su or Superuser
        // paths existing. The first hit returns.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su"};
        for (int i = 0; i < paths.length; i++) {
            if (new File(paths[i]).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) ((Context) ExtensionManager.context).getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing ConnectivityManager and no active network count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getPackageName() {
        return ((Context) ExtensionManager.context).getPackageName();
    }

    public static String getVersionName() throws PackageManager.NameNotFoundException {
        Context context = (Context) ExtensionManager.context;
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * Positive when version is newer than the installed app's version name, negative when older,
     * 0 when equal. Parts are compared as numbers, dot by dot; a missing or non-numeric part
     * counts as 0.
     */
    public static int compareVersion(String version) throws PackageManager.NameNotFoundException {
        String[] given = version.split("\\.");
        // A null versionName becomes the text null, and each of its parts then parses as 0.
        String[] installed = ("" + getVersionName()).split("\\.");
        // The loop runs to the longer array's length. Example: 1.10 given against 1.9 installed
        // compares 1 with 1, then 10 with 9, and returns 1. 1.0 given against 1 reads the missing
        // part as 0 and returns 0.
        for (int i = 0; i < Math.max(given.length, installed.length); i++) {
            int a = versionPart(given, i);
            int b = versionPart(installed, i);
            if (a != b) {
                return a > b ? 1 : -1;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int index) {
        try {
            // Catching Exception covers both an index past the end and a NumberFormatException.
            return Integer.parseInt(parts[index].trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int randomInt() {
        // A fresh Random is made per call; the result spans the whole int range, negatives
        // included.
        return new Random().nextInt();
    }

    /**
     * Nothing in the SDK uses a voided-purchases URL, so there is nothing to update.
     */
    public static void updateVoidedPurchasesUrl() {
    }

    /**
     * assetPath carries the "assets/" prefix of the APK path, which AssetManager does not use.
     */
    public static boolean copyAssetToFile(String assetPath, String destPath) {
        try {
            // Example: assets/promo/a.png opens promo/a.png; a path without the prefix is opened
            // as it is.
            String path = assetPath.startsWith("assets/") ? assetPath.substring("assets/".length()) : assetPath;
            InputStream in = ((Context) ExtensionManager.context).getAssets().open(path);
            return writeFile(in, destPath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean downloadFile(String url, String destPath) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(ExtensionManager.timeoutMs);
            connection.setReadTimeout(ExtensionManager.timeoutMs);
            // No method is set, so this is a GET; getResponseCode sends it.
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                Logger.log("downloadFile " + url + " status " + status);
                return false;
            }
            // The body is read and written before finally disconnects.
            return writeFile(connection.getInputStream(), destPath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Copies in to destPath and closes it; a partly written file is deleted.
     */
    private static boolean writeFile(InputStream in, String destPath) {
        File file = new File(destPath);
        try {
            // Creates or truncates destPath; a missing parent directory throws, and the catch
            // returns false.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // Closed in finally so that a failed read or write still releases both handles
                // before the catch deletes the file.
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return false;
        }
    }

    public static void deleteRecursively(File file) {
        // listFiles is null for a plain file or an unreadable directory, which goes straight to
        // deleting the path itself.
        File[] children = file.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                deleteRecursively(children[i]);
            }
        }
        // Children are deleted first because File.delete does not remove a non-empty directory; a
        // failed delete is not reported.
        file.delete();
    }
}
