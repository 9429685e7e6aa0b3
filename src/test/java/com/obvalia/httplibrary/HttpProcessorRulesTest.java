/*
 * Sends real posts through HttpHelper to a SchoolServer and records each callback in the order it
 * arrives. setUp must start the server, initialise xUtils with the application and install
 * XutilsFrameProcessor before any request is made. tearDown stops the server, so the next test can
 * bind port 8084 again. Each test expects the success or failure event first, then progress 100.0,
 * then finish.
 */
package com.obvalia.httplibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.is.LoginTestSupport;
import com.example.schoolserver.SchoolServer;
import com.obvalia.httplibrary.examples.XutilsFrameProcessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The xUtils processor behind HttpHelper (as InitSDKUtil sets it up): what every job's request rests on. */
@RunWith(RobolectricTestRunner.class)
public class HttpProcessorRulesTest {

    /**
     * The port here must match the one passed to SchoolServer.start in setUp.
     */
    private static final String SITE = "http://app.school-service.example:8084/isschool";

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = SchoolServer.start(8084);
        x.Ext.init(RuntimeEnvironment.getApplication());
        HttpHelper.init(new XutilsFrameProcessor());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The answer's JSON, as the app's beans read it. */
    static class LoginFlag {
        String flag;
        String msg;
    }

    @Test
    public void post_reachesTheServerWithItsParams_parsedAnswerThenProgressThenFinish() {
        Map<String, Object> params = new HashMap<>();
        params.put("userID", "zhanglaoshi");
        params.put("pwd", "123456");
        params.put("encryptFlag", 0);
        Events events = new Events();
        HttpHelper.getInstance().post(SITE + "/data/phone/phoneLoginNew.json", null, params, events);

        assertTrue(events.await());
        // The parsed answer must come before the progress event, and finish must come last.
        assertEquals(Arrays.asList("success flag=1", "progress 100.0", "finish"), events.list);
    }

    @Test
    public void post_toAMissingPath_failsWithTheHttpCodeThenFinishes() {
        Events events = new Events();
        HttpHelper.getInstance().post(SITE + "/data/phone/noSuchThing.json", null, new HashMap<>(), events);

        assertTrue(events.await());
        // The failure arrives through the int overload of onFail: the library's network_error
        // resource id, with the HTTP status 404 as the message.
        assertEquals(Arrays.asList("fail " + R.string.network_error + " 404", "progress 100.0", "finish"), events.list);
    }

    private static class Events extends CommonHttpCallback<LoginFlag> {
        final List<String> list = new ArrayList<>();

        /**
         * Polls until finish is recorded, since it is the last event; returns false if waitFor
         * gives up first.
         */
        boolean await() {
            return LoginTestSupport.waitFor(() -> list.contains("finish"));
        }

        @Override
        public void onSuccess(LoginFlag result) {
            list.add("success flag=" + result.flag);
        }

        @Override
        public void onFail(String errorCode, String errorMessage) {
            // Recorded in the same shape as the int overload, so either failure path shows up in
            // the event list.
            list.add("fail " + errorCode + " " + errorMessage);
        }

        @Override
        public void onFail(int errorResId, String errorMessage) {
            list.add("fail " + errorResId + " " + errorMessage);
        }

        @Override
        public void onProgress(double progress) {
            list.add("progress " + progress);
        }

        @Override
        public void onFinish() {
            list.add("finish");
        }

        @Override
        public void onCancelled() {
            // Recorded so that a cancellation would break the expected event order and fail the
            // test.
            list.add("cancelled");
        }
    }
}
