/*
 * Implements the client contract with HttpURLConnection: request() POSTs the optional body with
 * the given headers, rejects any status other than 200, and reads the whole reply with
 * readAllBytes. readAllBytes drains the stream into memory through copyStream and
 * copyStreamWithBuffer. The reply text and the first value of each response header are stored on a
 * fresh HttpDnsResponse, and the connection is disconnected whichever way the call ends.
 */
package com.qualator.httpdns.httpclient.impl;

import com.qualator.httpdns.core.CoreDNS;
import com.qualator.httpdns.httpclient.HttpClient;
import com.qualator.httpdns.httpclient.ServerException;
import com.qualator.httpdns.model.HttpDnsResponse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class UrlConnectionClient implements HttpClient {
    /**
     * @param url         请求的网址
     * @param headers     请求的http 头部
     * @param requestBody 请求的body
     */
    @Override
    public HttpDnsResponse request(String url, Map<String, String> headers, byte[] requestBody) throws ServerException, IOException {

        // Created up front so it can still be returned when a non-I/O exception is swallowed
        // below; in that case it holds only what was set before the failure.
        HttpDnsResponse httpDnsResponse = new HttpDnsResponse();
        HttpURLConnection connection = null;
        try {
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // Connecting and reading each wait at most 10 * 1000 = 10000 ms, after which the
            // timeout surfaces as an IOException.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.setRequestMethod("POST");
            if (headers != null && headers.size() != 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    String name = entry.getKey();
                    String value = entry.getValue();
                    connection.setRequestProperty(name, value);
                }
            }
            connection.connect();
            // With a null body no content is written after connect.
            if (requestBody != null) {
                DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                out.write(requestBody);
                out.flush();
            }

            // Any status other than 200, other 2xx codes included, fails the whole call before the
            // body is read.
            if (connection.getResponseCode() != 200) {
                throw new ServerException("http code is not 200,should close sdk");
            }

            byte[] data = readAllBytes(connection.getInputStream());
            httpDnsResponse.setResponseStr(new String(data, "UTF-8"));

            // Only the first value of each header is kept; HttpURLConnection also reports the
            // status line here, under a null key.
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                if (entry.getValue().size() > 0) {
                    httpDnsResponse.addResponseHeader(entry.getKey(), entry.getValue().get(0));
                }
            }

        } catch (ServerException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            if (CoreDNS.getInstance().isDebug()) {
                e.printStackTrace();
            }
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        return httpDnsResponse;
    }


    private byte[] readAllBytes(InputStream ins) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        copyStream(ins, bout);
        return bout.toByteArray();
    }


    /**
     * Copies through a 2048-byte buffer; readAllBytes ignores the returned byte count.
     */
    private long copyStream(InputStream src, OutputStream dst) throws IOException {
        return copyStreamWithBuffer(src, dst, new byte[2048]);
    }


    /**
     * 输入流转输出流
     *
     * @param ins    输入流
     * @param out    输出流
     * @param buffer 缓存
     * @return 输入流长度
     */
    private long copyStreamWithBuffer(InputStream ins, OutputStream out,
                                      byte[] buffer) throws IOException {
        long total = 0;
        // Loops until read() returns -1 at end of stream, and writing only len bytes keeps a short
        // read from copying stale buffer contents; a 2500-byte body, for example, may arrive as
        // 2048 and then 452 bytes.
        for (int len = ins.read(buffer); -1 != len; len = ins.read(buffer)) {
            out.write(buffer, 0, len);
            total += len;
        }
        return total;
    }


}
