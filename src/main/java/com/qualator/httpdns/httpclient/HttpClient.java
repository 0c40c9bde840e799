/*
 * Sends a body with headers to a URL and returns the server's HTTP DNS response.
 */
package com.qualator.httpdns.httpclient;

import com.qualator.httpdns.model.HttpDnsResponse;

import java.io.IOException;
import java.util.Map;

public interface HttpClient {

    HttpDnsResponse request(String url, Map<String, String> headers, byte[] body) throws ServerException, IOException;
}
