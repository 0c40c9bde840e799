package com.qualator.lib.jsbridge.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qualator.lib.jsbridge.callback.BridgeHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BridgeManagerTest {

    /** A page-side handler that knows one action, "echo", and answers with what it was given. */
    static class EchoHandler implements BridgeHandler {
        /**
         * The last URL the manager asked the page to load; reply() parses it.
         */
        String loaded;
        String action;
        JSONObject data;

        @Override
        public void loadUrl(String url) {
            loaded = url;
        }

        @Override
        public void dispatch(String action, String param, JSONObject callback, BridgeResponder responder) {
            this.action = action;
            // The third argument carries the decoded param JSON, so echoing it back makes the
            // reply's param equal the request's {"text":"hi"}.
            this.data = callback;
            responder.send(callback);
        }

        @Override
        public boolean hasHandler(String action, String pkg) {
            // Gates dispatch: for "scan" this returns false, dispatch is never called and action
            // stays null.
            return "echo".equals(action);
        }
    }

    /**
     * Strips the "javascript:KDJSBridge2.onComplete(" prefix and the two characters after the
     * JSON, then parses what is left; the assert turns a missing prefix into a clear test failure
     * rather than a JSON error.
     */
    private static JSONObject reply(String loaded) throws Exception {
        String prefix = "javascript:KDJSBridge2.onComplete(";
        assertEquals(0, loaded.indexOf(prefix));
        return new JSONObject(loaded.substring(prefix.length(), loaded.length() - 2));
    }

    /**
     * param and bridgeParam are URL-encoded so their braces, quotes and colons survive as query
     * values; the identifier and callbackID are both cb7, which the reply must echo.
     */
    private static String request(String module) throws Exception {
        return "kdbridge://call?module=" + module + "&identifier=cb7&param=" + URLEncoder.encode("{\"text\":\"hi\"}", "UTF-8")
                + "&bridgeParam=" + URLEncoder.encode("{\"action\":\"call\",\"callbackID\":\"cb7\"}", "UTF-8");
    }

    @Test
    public void handsPageMessageToHandlerAndAnswerBack() throws Exception {
        EchoHandler handler = new EchoHandler();

        BridgeManager.getInstance().dispatch(request("echo"), handler);

        assertEquals("echo", handler.action);
        assertEquals("hi", handler.data.getString("text"));
        JSONObject reply = reply(handler.loaded);
        assertEquals("cb7", reply.getJSONObject("bridgeParam").getString("callbackID"));
        assertEquals(0, reply.getJSONObject("bridgeParam").getJSONObject("status").getInt("status_code"));
        assertEquals("hi", reply.getJSONObject("param").getString("text"));
    }

    @Test
    public void answersUnknownActionWithUnsupportedFeature() throws Exception {
        EchoHandler handler = new EchoHandler();

        BridgeManager.getInstance().dispatch(request("scan"), handler);

        assertNull(handler.action);
        JSONObject status = reply(handler.loaded).getJSONObject("bridgeParam").getJSONObject("status");
        assertEquals(3, status.getInt("status_code"));
    }
}
