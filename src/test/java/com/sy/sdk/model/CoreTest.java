/*
 * Covers two model classes. UrlThread copies a JSON map of URLs into the static HttpUrls getters
 * and then sends one message to its handler. ResultItem's typed readers are checked against data
 * that is a number, an array, an object, a JSON null or absent. The Robolectric runner supplies
 * the main looper that the handler posts to.
 */
package com.sy.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sy.sdk.example.GameHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void urlThreadFillsHttpUrlsThenSignalsInit() throws Exception {
        // The keys are given as they stand, e.g. "doamin" and "questin_list". The asserts below
        // show these feed getBaseUrl and getGetQuestionList.
        JSONObject map = new JSONObject()
                .put("doamin", "http://h/").put("user_init", "http://h/init")
                .put("user_login", "http://h/login").put("questin_list", "http://h/ql")
                .put("REPORT_DATA", "http://h/report");
        final int[] signals = {0};
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                signals[0]++;
                // The check runs inside the handler, so it proves the URLs were set before the
                // signal was sent.
                assertEquals("http://h/init", HttpUrls.getDo_init());
            }
        };
        UrlThread thread = new UrlThread(new ResultItem(map), handler);
        thread.start();
        // join waits for the thread's run to end. idle then delivers the message it posted to the
        // main looper.
        thread.join();
        GameHost.idle();
        // Exactly one signal is expected for one run.
        assertEquals(1, signals[0]);
        assertEquals("http://h/", HttpUrls.getBaseUrl());
        assertEquals("http://h/login", HttpUrls.getLogin());
        assertEquals("http://h/ql", HttpUrls.getGetQuestionList());
        assertEquals("http://h/report", HttpUrls.getReportData());
        // The map has no key for the pay query, so that getter returns null.
        assertNull(HttpUrls.getPayQuery());
    }

    @Test
    public void resultItemReadsDataAsObjectArrayOrNumber() throws Exception {
        ResultItem number = new ResultItem(new JSONObject("{\"status\":\"1\",\"data\":42}"));
        // The status is the string "1" and still reads as the int 1.
        assertEquals(1, number.getIntValue("status"));
        assertEquals(42, number.getIntValue("data"));
        assertEquals("42", number.getString("data"));
        // A number reads as an int or a string, but not as an object or a list, which both return
        // null.
        assertNull(number.getItem("data"));
        assertNull(number.getItems("data"));

        ResultItem array = new ResultItem(new JSONObject("{\"data\":[{\"id\":3},{\"id\":4}]}"));
        List<ResultItem> items = array.getItems("data");
        assertEquals(2, items.size());
        assertEquals(4, items.get(1).getIntValue("id"));

        ResultItem object = new ResultItem(new JSONObject("{\"data\":{\"name\":\"a\",\"flag\":1,\"off\":0}}"));
        ResultItem data = object.getItem("data");
        assertEquals("a", data.getString("name"));
        // The value counts as true only when it equals the given 1. Here 1 gives true, while 0 and
        // a missing key give false.
        assertTrue(data.getBooleanValue("flag", 1));
        assertFalse(data.getBooleanValue("off", 1));
        assertFalse(data.getBooleanValue("absent", 1));
    }

    @Test
    public void resultItemMissingOrNullValues() throws Exception {
        ResultItem item = new ResultItem(new JSONObject("{\"msg\":null}"));
        // A JSON null reads as Java null, not as the text "null". A missing int reads as 0.
        assertNull(item.getString("msg"));
        assertNull(item.getString("absent"));
        assertEquals(0, item.getIntValue("status"));
        assertNull(item.getItem("data"));
    }
}
