/*
 * Gathers the engine's platform services behind static methods. Errors passed to reportError go
 * into a small deduplicated queue. A background thread started in the static initializer posts
 * that queue to the error endpoint in one batch, then sleeps ten seconds. sendRequest serializes
 * HTTP calls through the shared flags connecting and requestDone and the shared lastResponse. When
 * no callback is given it blocks the caller until the reply arrives. The remaining methods forward
 * to GameApplication.instance and its bridge, or compute the simple string hash used by
 * signString.
 */
package com.taltavik.engine2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.taltavik.engine.GameManager;
import com.taltavik.engine.GameObject;
import com.taltavik.engine.RecordObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

public final class PlatformService
{
    /**
     * Error Reporting
     */
    public static ItemList errors;

    /**
     * Starts a thread that never ends. On each pass it sends all queued errors in one POST body
     * with numbered fields (title0, exception0, ...) plus reportCount, then dequeues them.
     */
    static
    {
        errors = new ItemList();
        try
        {
            (new Thread()
            {
                @Override
                public final void run()
                {
                    while (true)
                    {
                        try
                        {
                            if (PlatformService.errors.items.size() > 0)
                            {
                                // The fixed fields name the game, version and device, and platform
                                // is always android here.
                                String query = "name=" + GameApplication.instance.getGameName() + "&platform=android&version=" + GameApplication.instance.getGameVersion() + "&device=" + PlatformService.getDeviceModel() + "&";

                                // reportCount numbers only entries that have an exception, so the
                                // fields stay contiguous. With three queued and the middle one
                                // lacking an exception, the body carries title0 and title1 and
                                // reportCount=2.
                                int reportCount = 0;
                                // Errors queued while this report is sent stay for the next one.
                                int queued = PlatformService.errors.items.size();
                                for (int i = 0; i < queued; i++)
                                {
                                    ErrorInfo info = (ErrorInfo) PlatformService.errors.get(i);
                                    if (info != null && info.exception != null)
                                    {
                                        query += "title" + reportCount + "=" + encode(info.tag) + "&exception" + reportCount + "=" + encode(info.exception) + "&stacktrace" + reportCount + "=" + encode(Arrays.toString(info.exception.getStackTrace())) + "&innerexception" + reportCount
                                                + "=" + encode(info.exception.getLocalizedMessage()) + "&data" + reportCount + "=&";
                                        reportCount++;
                                    }
                                }

                                query += "reportCount=" + reportCount;
                                // With no callback, sendRequest blocks this thread until the reply
                                // or failure, so the queue is cleared only after the send
                                // completes.
                                PlatformService.sendRequest("http://www.studio.example/misc/reporterror.php", query, null);
                                synchronized (PlatformService.errors)
                                {
                                    // Only the first queued entries are removed, under the same
                                    // lock reportError uses to add, so entries that arrived during
                                    // the send are kept.
                                    PlatformService.errors.items.subList(0, queued).clear();
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            // If anything in the pass throws before the removal, the queue is left
                            // as it is and sent again on the next pass; this failure goes out as
                            // one unnumbered report.
                            Log.logException("ReportError Thread", e);
                            PlatformService.sendRequest("http://www.studio.example/misc/reporterror.php", "name=" + GameApplication.instance.getGameName() + "&platform=android&version=" + GameApplication.instance.getGameVersion() + "&device=" + PlatformService.getDeviceModel() + "&title=ErrorReporting&exception=" + encode(e) + "&stacktrace=" + encode(Arrays.toString(e.getStackTrace())) + "&innerexception=" + encode(e.getLocalizedMessage()) + "&data=", null);
                        }

                        //now sleep for 10 seconds
                        PlatformService.sleep(10000);
                    }
                }
            }).start();
        }
        catch (Exception ex)
        {
            // The failure is only logged, and errors added by reportError then stay in the queue.
            Log.logException("ReportErrorStart", ex);
        }
    }

    /**
     * Marks the application exiting and closes the bridge, then waits 100 ms before the final
     * call. An interrupted sleep is ignored.
     */
    public static void shutdown()
    {
        GameApplication.instance.exiting = true;
        GameApplication.instance.bridge.close();
        try
        {
            Thread.sleep(100);
        }
        catch (Exception e)
        {
        }
        Gdx.app.exit();
    }

    public static int showDialog(String title, String message, String[] buttonNames)
    {
        return GameApplication.instance.bridge.showDialog(title, message, buttonNames);
    }

    /**
     * Adds a RecordObject for the prompt to the current canvas, which keeps the canvas from
     * gaining a second object at that layer. It skips the add when there is no canvas or a child
     * already sits at the record's zOrder. It returns null on every path.
     */
    public static String registerRecord(String prompt)
    {
        boolean skip = false;

        RecordObject record = new RecordObject(prompt);

        if (GameManager.currentCanvas != null)
        {
            ItemList children = GameManager.currentCanvas.getChildren();
            for (int i = 0; i < children.items.size(); i++)
            {
                GameObject child = ((GameObject) children.get(i));
                if (child.zOrder == record.zOrder)
                {
                    skip = true;
                    break;
                }
            }
        }
        else
        {
            skip = true;
        }


        if (skip) return null;

        GameManager.currentCanvas.addChild(record);


        return null;

    }

    /**
     * Shared by the GET and POST paths and their listeners. It is cleared before each request, set
     * by the listener, and is what the caller gets back.
     */
    private static String lastResponse;

    /**
     * Sends a GET. With no callback the caller polls requestDone every 200 ms and gets the body or
     * null. With a callback the method returns at once with whatever lastResponse holds then, and
     * the callback receives the result later.
     */
    private static String getString(String url, final ResponseCallback callback)
    {
        try
        {
            lastResponse = null;
            requestDone = false;
            Net.HttpRequest httpRequest = new Net.HttpRequest("GET");
            httpRequest.setUrl(url);

            Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener()
            {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse)
                {
                    // The value -1 stays in the log tag when reading the status itself throws.
                    int statusCode = -1;
                    try
                    {
                        statusCode = httpResponse.getStatus().getStatusCode();
                        if (statusCode == HttpStatus.SC_OK)
                        {
                            lastResponse = httpResponse.getResultAsString();
                            requestDone = true;

                            if (callback != null)
                            {
                                callback.onResponse(lastResponse);
                            }
                        }
                        else
                        {
                            // A non-200 reply still marks the request done and calls back with
                            // null, so neither the polling loop nor the callback is left waiting.
                            lastResponse = null;
                            requestDone = true;
                            if (callback != null)
                            {
                                callback.onResponse(lastResponse);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        Log.logException("PlatformService->GetStringFromServerIN:" + statusCode, e);
                        PlatformService.reportError("PlatformService->GetStringFromServerIN:" + statusCode, e);
                        lastResponse = null;
                        requestDone = true;
                        if (callback != null)
                        {
                            callback.onResponse(lastResponse);
                        }
                    }
                }

                @Override
                public void failed(Throwable t)
                {
                    // lastResponse was cleared before sending, so a failed request hands back
                    // null.
                    requestDone = true;
                    if (callback != null)
                    {
                        callback.onResponse(lastResponse);
                    }
                }

                @Override
                public void cancelled()
                {
                    // A cancelled request is handled exactly like a failed one.
                    failed(null);
                }
            });
            // Blocking mode: poll every 200 ms until a listener method sets requestDone.
            if (callback == null)
            {
                while (!requestDone)
                    try
                    {
                        Thread.sleep(200);
                    }
                    catch (Exception ex)
                    {
                    }
            }
        }
        catch (Exception e)
        {
            Log.logException("PlatformService->GetStringFromServer", e);
            PlatformService.reportError("PlatformService->GetStringFromServer", e);
            // Marking the request done here keeps the next sendRequest from waiting forever on a
            // request that never started.
            requestDone = true;
        }

        Log.log("Server response: " + lastResponse, (short) 1);
        return lastResponse;
    }

    private static boolean connecting;
    private static boolean requestBusy;
    /**
     * Declared volatile because the network listener thread writes it while the requesting thread
     * polls it.
     */
    private static volatile boolean requestDone = true;

    /**
     * A null data argument sends a GET; otherwise data is the POST body. One caller at a time
     * first waits, polling every 200 ms, while connecting or requestBusy is set or the last
     * request has not yet handed its response on.
     */
    public static synchronized String sendRequest(String url, String data, final ResponseCallback callback)
    {
        // This also waits while a callback-style request is still in flight, since requestDone
        // turns true only when that request's listener runs.
        while (connecting || requestBusy || !requestDone)
        {
            try
            {
                Thread.sleep(200);
            }
            catch (Exception ex)
            {
            }
        }

        connecting = true;

        Log.log("Connecting server: " + url, (short) 1);

        if (data == null)
        {
            Log.logRaw("doing get............");
            String response = getString(url, callback);
            // connecting is cleared only after getString returns, which for a blocking call means
            // after the reply.
            connecting = false;
            Log.log("Server response: " + response, (short) 1);
            return response;
        }
        else
        {
            try
            {
                lastResponse = null;
                requestDone = false;
                Net.HttpRequest httpPost = new Net.HttpRequest("POST");
                httpPost.setUrl(url);
                httpPost.setContent(data);

                Gdx.net.sendHttpRequest(httpPost, new Net.HttpResponseListener()
                {
                    @Override
                    public void handleHttpResponse(Net.HttpResponse httpResponse)
                    {
                        int statusCode = -1;
                        try
                        {
                            statusCode = httpResponse.getStatus().getStatusCode();

                            if (statusCode == HttpStatus.SC_OK)
                            {
                                lastResponse = httpResponse.getResultAsString();
                                requestDone = true;
                                if (callback != null)
                                {
                                    callback.onResponse(lastResponse);
                                }
                            }
                            else
                            {
                                // A fresh Exception gives the report a stack trace from this
                                // point, as no exception was thrown for a bad status.
                                Log.logException("PlatformService->Invalid Status code:" + statusCode, new Exception());
                                PlatformService.reportError("PlatformService->Invalid Status code:" + statusCode, new Exception());
                                lastResponse = null;
                                requestDone = true;
                                if (callback != null)
                                {
                                    callback.onResponse(lastResponse);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            Log.logException("PlatformService->GetStringFromServerPostIN:" + statusCode, e);
                            PlatformService.reportError("PlatformService->GetStringFromServerPostIN:" + statusCode, e);
                            lastResponse = null;
                            requestDone = true;
                            if (callback != null)
                            {
                                callback.onResponse(lastResponse);
                            }
                        }
                    }

                    @Override
                    public void failed(Throwable t)
                    {
                        Log.logRaw("failed");
                        requestDone = true;
                        if (callback != null)
                        {
                            callback.onResponse(lastResponse);
                        }
                    }

                    @Override
                    public void cancelled()
                    {
                        failed(null);
                    }
                });
                // Same blocking wait as the GET path.
                if (callback == null)
                {
                    while (!requestDone)
                        try
                        {
                            Thread.sleep(200);
                        }
                        catch (Exception ex)
                        {
                        }
                }
            }
            catch (Exception e)
            {
                Log.logException("PlatformService->GetStringFromServerPost", e);
                PlatformService.reportError("PlatformService->GetStringFromServerPost", e);
                // Marked done so a request that never started cannot hold up the next caller.
                requestDone = true;
            }
            connecting = false;
            Log.log("Server response: " + lastResponse, (short) 1);
            return lastResponse;
        }
    }

    public static String getDeviceModel()
    {
        return GameApplication.instance.bridge.getDeviceModel();
    }

    /**
     * Sleeps the current thread; an interruption ends the sleep early and is not reported.
     */
    public static void sleep(int ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (Exception e)
        {
        }
    }

    public static int randomInt(int upper)
    {
        return GameApplication.instance.random.nextInt(upper);
    }

    public static long currentMillis()
    {
        return System.currentTimeMillis();
    }

    public static void createGestureTracker()
    {
        GameApplication.instance.gestureTracker = new GestureTracker();
    }

    /**
     * Drops the sample arrays as well as the reference, so the buffers of four slots with 1100
     * samples each can be collected even while another reference to the tracker remains.
     */
    public static void releaseGestureTracker()
    {
        if (GameApplication.instance.gestureTracker != null)
        {
            GestureTracker tracker = GameApplication.instance.gestureTracker;
            tracker.positionSamples = null;
            tracker.sampleTimes = null;
            GameApplication.instance.gestureTracker = null;
        }

    }

    /**
     * Appends three values from randomInt(100) as decimal text; if they are 7, 42 and 5 the suffix
     * is "7425". The result is the hash of the input plus suffix, written in decimal.
     */
    public static String signString(String toSign)
    {
        String suffix = "";
        for (int i = 0; i < 3; i++)
        {
            suffix += randomInt(100);
        }

        return "" + computeHash(toSign + suffix);
    }

    public static boolean isSupported()
    {
        return true;
    }


    /**
     * loading is set before start, so it is already true when the worker thread begins.
     */
    public static void startWorker()
    {
        GameApplication.instance.loading = true;
        (new GameApplication.WorkerThread(GameApplication.instance)).start();
    }

    /**
     * Only clears the loading flag; the worker thread is not joined or interrupted here.
     */
    public static void stopWorker()
    {
        GameApplication.instance.loading = false;
    }


    /**
     * Starts at 17 and folds in each character as h = 31*h + code, with int overflow wrapping. A
     * one-character String hashes to its char value, so "ab" gives 31*17+97 = 624, then 31*624+98
     * = 19442. A negative result is negated.
     */
    public static int computeHash(String str)
    {
        int h = 17;
        for (int i = 0; i < str.length(); i++)
        {
            h = 31 * h + str.substring(i, i + 1).hashCode();
        }

        return (h < 0) ? -h : h;
    }

    /**
     * Drops the error if an equal ErrorInfo, by ErrorInfo.equals, is already queued. The size
     * check runs before adding, so a queue of 10 still takes one more and stops at 11 entries.
     * Later errors are dropped until the reporter drains the queue.
     */
    public static void reportError(String tag, Exception exception)
    {
        ErrorInfo info = new ErrorInfo(tag, exception);

        try
        {
            for (int i = 0; i < errors.items.size(); i++)
            {
                if (info.equals(errors.get(i)))
                {
                    return;
                }
            }
        }
        catch (Exception e)
        {
            // A failure while scanning is only logged, and the error is still added.
            Log.logException("PlatformService->reportError", e);
        }

        //now add error to error list
        if (errors.items.size() <= 10)
        {
            synchronized (errors)
            {
                errors.add(info);
            }
        }
    }

    /**
     * Encodes one value of a form body or query (the error report, the score submission), so that
     * "&" or "=" in it stays inside the value. null gives "null", as it did unencoded.
     */
    public static String encode(Object value)
    {
        try
        {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Java guarantees UTF-8 support, so this branch is not expected to run.
            return "";
        }
    }

}
