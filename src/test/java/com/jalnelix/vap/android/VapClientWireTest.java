/*
 * Tests VapClient's wire rules for bodies. received runs handleResponse on a built response and
 * turns its outcome, a success, an error status or a thrown ApiException, into one Status. One
 * case checks that a gzipped reply is read when its checksum matches the compressed bytes and
 * refused when it matches the plain JSON. The other checks that a large request is gzipped, and
 * that swapping in a short context rebuilds the body unzipped with a new checksum.
 */
package com.jalnelix.vap.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.vap.android.http.HttpRequest;
import com.jalnelix.vap.android.http.VapException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The body rules of the wire format: gzip over 150 bytes, and the checksum of what was sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VapClientWireTest {

    /**
     * A one-element array lets the anonymous callback hand its result out. It stays null if
     * neither callback runs and nothing is thrown.
     */
    private static Status received(VapException response) {
        final Status[] status = new Status[1];
        try {
            VapClient.handleResponse(response, new ApiCallback<JSONObject>() {
                public void onSuccess(VapException r, JSONObject result) {
                    status[0] = r.getStatus();
                }

                public void onError(VapException r, Status s) {
                    status[0] = s;
                }
            });
        } catch (ApiException e) {
            // A thrown ApiException keeps its code and message, so refusals and successes can be
            // compared through getCode in the same way.
            status[0] = new Status(e.getCode(), e.getMessage(), null);
        }
        return status[0];
    }

    @Test
    public void gzippedReplyIsReadAndABadChecksumRefused() throws Exception {
        // 200 'x' characters of padding push the JSON past 150 bytes, the size above which bodies
        // are gzipped.
        byte[] json = ("{\"status\":{\"code\":0},\"result\":{\"padding\":\"" + new String(new char[200]).replace('\0', 'x')
                + "\"}}").getBytes(StandardCharsets.UTF_8);
        byte[] body = Utils.gzip(json);
        Map<String, String> headers = new HashMap<>();
        headers.put("x-gzip", "1");
        // The checksum is taken over the bytes as sent, that is the compressed ones.
        headers.put("x-checksum", Utils.checksum(body));
        assertEquals(0, received(new VapException(200, headers, body)).getCode());

        // A checksum of the uncompressed JSON no longer matches the gzipped body, so the reply
        // must be refused with the expected error code.
        headers.put("x-checksum", Utils.checksum(json));
        assertEquals(-110000, received(new VapException(200, headers, body)).getCode());
    }

    @Test
    public void contextSwappedForAShortOneIsSentUnzipped() {
        Map<String, Object> big = new HashMap<>();
        // A 200-character token makes the request body large enough to be sent gzipped.
        big.put("token", new String(new char[200]).replace('\0', 't'));
        Map<String, Object> request = new HashMap<>();
        request.put("context", big);
        HttpRequest sent = VapClient.buildRequest("http://localhost/h/s/n/1.0",
                new JSONObject(request).toJSONString().getBytes(StandardCharsets.UTF_8), new HashMap<String, String>(), 1000);
        assertEquals("1", sent.getHeaders().get("x-gzip"));

        // With the context replaced by the token "t", the body falls under the limit. It must be
        // sent uncompressed, with a checksum matching the new body and none of the old long token
        // left in it.
        HttpRequest retried = VapClient.attachContext(sent, Collections.<String, Object>singletonMap("token", "t"));
        assertNull(retried.getHeaders().get("x-gzip"));
        assertEquals(Utils.checksum(retried.getBody()), retried.getHeaders().get("x-checksum"));
        assertFalse(new String(retried.getBody(), StandardCharsets.UTF_8).contains("ttt"));
    }
}
