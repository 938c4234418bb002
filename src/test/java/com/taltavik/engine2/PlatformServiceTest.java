/*
 * Plain JUnit tests of PlatformService's string hash and of its one-at-a-time HTTP requests, with
 * Gdx.net replaced by a proxy that only records each response listener.
 */
package com.taltavik.engine2;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlatformServiceTest {
    @Test
    public void hashFoldsEachCharacterAndNegatesAnOverflow() {
        assertEquals(592, PlatformService.computeHash("A"));
        // the fold overflows to -221514359, which is negated
        assertEquals(221514359, PlatformService.computeHash("zzzzzzz"));
    }

    /** A request made while a GET with a callback awaits its response waits for it, so neither takes the other's body. */
    @Test
    public void aRequestWaitsUntilTheCallbackOfTheOneBeforeHasItsResponse() throws Exception {
        List<Net.HttpResponseListener> sent = new CopyOnWriteArrayList<>();
        // Only sendHttpRequest is acted on, keeping args[1], the listener; nothing is really sent.
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] {Net.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendHttpRequest")) sent.add((Net.HttpResponseListener) args[1]);
            return null;
        });
        String[] scores = new String[1], report = new String[1];
        // A GET with a callback returns at once, with its listener still pending.
        PlatformService.sendRequest("http://scores.example/scores/UnicornRun.php?UUID=1", null, response -> scores[0] = response);
        // Without a callback, sendRequest returns the body, so it blocks and has to run on its own
        // thread.
        Thread reporter = new Thread(() -> report[0] = PlatformService.sendRequest("http://www.studio.example/misc/reporterror.php", "reportCount=0", null));
        reporter.start();
        while (reporter.getState() != Thread.State.TIMED_WAITING) Thread.sleep(5);
        assertEquals("the report is not sent before the scores arrive", 1, sent.size());
        // Answering the first listener delivers the scores and frees the reporter to send.
        sent.get(0).handleHttpResponse(response("ann|90|"));
        assertEquals("ann|90|", scores[0]);
        while (sent.size() < 2) Thread.sleep(5);
        sent.get(1).handleHttpResponse(response("ok"));
        reporter.join(5000);
        assertEquals("ok", report[0]);
    }

    private static Net.HttpResponse response(String body) {
        return (Net.HttpResponse) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] {Net.HttpResponse.class},
                (proxy, method, args) -> method.getName().equals("getStatus") ? new HttpStatus(HttpStatus.SC_OK) : body);
    }
}
