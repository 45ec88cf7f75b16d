/*
 * Robolectric tests that drive the SDK's HTTP layer against the server returned by
 * GameHost.server(). They cover init refused and then accepted, login with a wrong and a right
 * password, and a request to a closed port. Before each test, loadUrlMap sets the app identity in
 * BTSDKConstants, fetches the URL map and waits until UrlThread signals through a main-looper
 * Handler; after each test, reset clears the constants. Callbacks append strings to the shared
 * heard list, and each test waits on that list or on reply slots before it asserts.
 */
package com.sy.sdk.ui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sy.sdk.able.InitCallback;
import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.example.GameHost;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.model.UrlThread;
import com.sy.sdk.presenter.BTWANSDKPresenter;
import com.sy.sdk.stub.StandInServer;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.HttpUtl;
import com.sy.sdk.utls.TelephoneUtl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A CopyOnWriteArrayList, because callbacks can add to it from other threads while the test
     * thread polls and reads it.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    /** As SYSdk.init does before init: app identity, prefs, then the URL map into HttpUrls. */
    @Before
    public void loadUrlMap() {
        GameHost.server();
        BTSDKConstants.appId = StandInServer.APP_ID;
        BTSDKConstants.appKey = StandInServer.APP_KEY;
        BTSDKConstants.channelId = StandInServer.CHANNEL;
        BtWanSharedPreferencesUtl.initSharedPreferences(context);
        // Any message UrlThread sends to this Handler counts as done. handleMessage runs on the
        // main looper and adds "urls", which the wait below removes again, so heard is empty when
        // the test body starts.
        final Handler signal = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                heard.add("urls");
            }
        };
        // The 2 only tags the request. onSuccess hands the reply's data item to UrlThread, which
        // reads the endpoint addresses from it.
        HttpManager.getUrlMap(2, context, new Recorder() {
            @Override
            public void onSuccess(int what, ResultItem resultItem) {
                new UrlThread(resultItem.getItem("data"), signal).start();
            }
        });
        GameHost.waitFor("URL map", () -> heard.remove("urls"));
    }

    @After
    public void reset() {
        BTSDKConstants.destroy();
        BTSDKConstants.setCanInit(true); // a refused init clears it
    }

    @Test
    public void standInRefusesInitSignedWithAnotherKeyAndAcceptsTheAppsKey() {
        CallbackManager.initCallback = new InitCallback() {
            @Override
            public void initSucceed() {
                heard.add("initSucceed");
            }

            @Override
            public void initDefeated(int tag) {
                heard.add("initDefeated:" + tag);
            }
        };
        // A key other than APP_KEY yields a sign the server rejects. The callback then gets
        // initDefeated with tag -1, and isInit stays false.
        new BTWANSDKPresenter(context, StandInServer.APP_ID, "0123456789").requestInit();
        GameHost.waitFor("refusal", () -> heard.contains("initDefeated:-1"));
        assertFalse(BTSDKConstants.isInit());

        new BTWANSDKPresenter(context, StandInServer.APP_ID, StandInServer.APP_KEY).requestInit();
        GameHost.waitFor("init", () -> heard.contains("initSucceed"));
        assertTrue(BTSDKConstants.isInit());
        // Comparing the whole list also proves that no other callback fired and that the refusal
        // came before the success.
        assertEquals(Arrays.asList("initDefeated:-1", "initSucceed"), heard);
    }

    @Test
    public void loginWithWrongPasswordIsRefusedWithAMessage() {
        GameHost.server().addAccount("netuser", "rightpass", null);
        // Each login passes its slot as the request's what, so the replies land in the right cell
        // whatever order they arrive in.
        final ResultItem[] reply = new ResultItem[2];
        login("wrongpass", reply, 0);
        login("rightpass", reply, 1);
        GameHost.waitFor("login replies", () -> reply[0] != null && reply[1] != null);

        // The check is "not 1" rather than "equals 0", so any refusal status passes as long as a
        // message comes with it.
        assertNotEquals(1, reply[0].getIntValue("status"));
        assertFalse(TextUtils.isEmpty(reply[0].getString("msg")));
        assertEquals(1, reply[1].getIntValue("status"));
        assertEquals("netuser", reply[1].getItem("data").getString("username"));
    }

    @Test
    public void failedConnectionReachesOnErrorOnTheMainThread() throws Exception {
        // Binding port 0 lets the OS pick a free port. Closing it at once leaves a port that
        // refuses connections, which makes the request fail.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        HttpUtl.postHttpNoLoading(context, 7, "http://127.0.0.1:" + closedPort + "/user_login",
                new FormBody.Builder().add("appid", StandInServer.APP_ID).build(), new Recorder());
        GameHost.waitFor("onError", () -> !heard.isEmpty());
        // The Recorder's format puts what (7) first and then the thread name, so this checks that
        // onError was delivered on the main thread.
        assertTrue(heard.get(0), heard.get(0).startsWith("onError:7:main:"));
        assertTrue(heard.get(0).length() > "onError:7:main:".length()); // with a message
    }

    /**
     * The slot doubles as the request's what. It comes back in onSuccess and picks the array cell
     * to fill.
     */
    private void login(String password, final ResultItem[] reply, final int slot) {
        HttpManager.loginByUserNameRequest(slot, context, new Recorder() {
            @Override
            public void onSuccess(int what, ResultItem resultItem) {
                reply[what] = resultItem;
            }
        }, "netuser", password, BTSDKConstants.appId, BTSDKConstants.appKey, BTSDKConstants.channelId,
                TelephoneUtl.getImei(context));
    }

    /** Records errors as "onError:what:main|other:message". */
    private class Recorder implements RequestCallback {
        /**
         * The default success handler records only the what value; tests override it when they
         * need the reply itself.
         */
        @Override
        public void onSuccess(int what, ResultItem resultItem) {
            heard.add("onSuccess:" + what);
        }

        @Override
        public void onError(int what, String errorMsg) {
            // Looper.myLooper() is null on a thread without a looper, and such a thread also
            // counts as "other".
            String thread = Looper.myLooper() == Looper.getMainLooper() ? "main" : "other";
            heard.add("onError:" + what + ":" + thread + ":" + (errorMsg == null ? "" : errorMsg));
        }
    }
}
