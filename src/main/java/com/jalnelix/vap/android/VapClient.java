/*
 * Sends API calls as JSON under a static, process-wide configuration and delivers the outcome to
 * an ApiCallback. request builds the URL and headers through registered interceptors, merges
 * context parameters and serializes a body with context and request sections; buildRequest then
 * compresses, encrypts and checksums it before the converter executes it. handleResponse reverses
 * those steps, parses a Result and converts its payload for the callback. Exceptions raised along
 * the way, including those from onSuccess, end in the catch blocks of request, which call onError
 * and report the failure. Setters ignore null, keeping the current value.
 */
package com.jalnelix.vap.android;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.vap.android.client.ClientFactory;
import com.jalnelix.vap.android.crypto.Decryptor;
import com.jalnelix.vap.android.crypto.Encryptor;
import com.jalnelix.vap.android.http.ApiClient;
import com.jalnelix.vap.android.http.Converter;
import com.jalnelix.vap.android.http.DefaultConverter;
import com.jalnelix.vap.android.http.HttpRequest;
import com.jalnelix.vap.android.http.VapException;
import com.jalnelix.vap.android.interceptor.HeaderProcessor;
import com.jalnelix.vap.android.interceptor.HeaderProvider;
import com.jalnelix.vap.android.interceptor.ParamProcessor;
import com.jalnelix.vap.android.interceptor.UrlProcessor;
import com.jalnelix.vap.android.report.Reporter;
import com.jalnelix.vap.android.report.Reports;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VapClient {

    /**
     * Must be set before any request, otherwise request fails with -120004; defaultHost replaces a
     * null appId, and if both are null request fails with -120000.
     */
    public static String baseUrl = null;
    public static String defaultHost = null;

    static String contentType = "application/octet-stream; charset=utf-8";
    static String contentTypeHeader = "content-type";
    static String gzipHeader = "x-gzip";
    static String signKeyHeader = "x-signkey";
    static String checksumHeader = "x-checksum";

    /**
     * Read on every buildRequest and attachContext call; being static, a change affects all later
     * requests.
     */
    public static boolean gzipEnabled = true;
    public static boolean signEnabled = false;
    public static boolean checksumEnabled = true;

    /**
     * Also the key passed to the encryptor and sent in the sign-key header when signing is on; an
     * empty value turns signing off.
     */
    public static String sdkVersion = "3.0.1";
    private static Converter converter = new DefaultConverter();
    private static Encryptor encryptor = Encryptor.DEFAULT;
    private static Decryptor decryptor = Decryptor.DEFAULT;
    private static Reporter reporter = Reporter.DEFAULT;
    private static ClientFactory clientFactory = ClientFactory.DEFAULT;
    /**
     * Has no default and stays null until setApiClient receives a non-null client.
     */
    private static ApiClient apiClient;

    public static void setClientFactory(ClientFactory clientFactory) {
        if (clientFactory != null) {
            VapClient.clientFactory = clientFactory;
        }
    }

    public static ClientFactory getClientFactory() {
        return clientFactory;
    }

    public static void setApiClient(ApiClient apiClient) {
        if (apiClient != null) {
            VapClient.apiClient = apiClient;
        }
    }

    public static ApiClient getApiClient() {
        return apiClient;
    }

    public static void setConverter(Converter converter) {
        if (converter != null) {
            VapClient.converter = converter;
        }
    }

    public static Converter getConverter() {
        return converter;
    }

    public static void setReporter(Reporter reporter) {
        if (reporter != null) {
            VapClient.reporter = reporter;
        }
    }

    public static Reporter getReporter() {
        return reporter;
    }

    public static void setEncryptor(Encryptor encryptor) {
        if (encryptor != null)
            VapClient.encryptor = encryptor;
    }

    public static void setDecryptor(Decryptor decryptor) {
        if (decryptor != null)
            VapClient.decryptor = decryptor;
    }

    public static Decryptor getDecryptor() {
        return decryptor;
    }

    /**
     * Shape of the decoded response body: a status plus the payload as parsed by fastjson, which
     * handleResponse converts to the callback's type.
     */
    public static class Result implements Serializable {
        Status status;
        Object result;

        public Status getStatus() {
            return status;
        }

        public void setStatus(Status status) {
            this.status = status;
        }

        public Object getResult() {
            return result;
        }

        public void setResult(Object result) {
            this.result = result;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "status=" + status +
                    ", result=" + result +
                    '}';
        }
    }


    /**
     * Exceptions from the steps below are caught and delivered to onError instead of reaching the
     * caller.
     */
    public static <T> void request(final AppId appId,
                                   final Api api,
                                   final Object request,
                                   Map<String, Object> attachment,
                                   final ApiCallback<T> callback) {
        // Declared outside the try so the catch blocks can attach whatever request was built and
        // reuse a response already received.
        HttpRequest httpRequest = null;
        VapException response = null;
        try {
            if (baseUrl == null) {
                throw new ApiException(-120004, "baseUrl == null");
            }
            if (appId == null && defaultHost == null) {
                throw new ApiException(-120000, "host == null");
            }

            String host = appId == null ? defaultHost : appId.value();
            // Path segments in order: baseUrl, host, then the API's scope, name and version.
            String url = Utils.join("/", baseUrl, host, api.scope(), api.name(), api.version()).toString();
            List<UrlProcessor> urlProcessorList = Interceptors.getUrlProcessors(api.scope(), api.name(), api.version());
            if (urlProcessorList != null && urlProcessorList.size() != 0) {
                for (UrlProcessor urlProcessor : urlProcessorList) {
                    // Processors run in order, each getting the previous result and whether it is
                    // https; an empty return leaves the URL unchanged.
                    String urlTmp = urlProcessor.process(url, url.startsWith("https://"));
                    if (!Utils.isEmpty(urlTmp)) url = urlTmp;
                }
            }


            Map<String, String> headers = new HashMap<>();
            // The caller's attachment map is used as is, so the merges and processors below change
            // the map the caller passed.
            Map<String, Object> context = attachment != null ? attachment : new HashMap<String, Object>();

            // Header precedence: the fixed origin first, then the global provider, then per-API
            // providers, each later putAll replacing equal keys; processors then edit the combined
            // map.
            headers.put("x-origin", "vap");
            if (Interceptors.getGlobalHeaderProvider() != null) {
                Map<String, String> headerMapTmp = Interceptors.getGlobalHeaderProvider().getHeaders();
                if (headerMapTmp != null && headerMapTmp.size() != 0) {
                    headers.putAll(headerMapTmp);
                }
            }
            List<HeaderProvider> headerProviderList = Interceptors.getHeaderProviders(api.scope(), api.name(), api.version());
            if (headerProviderList != null && headerProviderList.size() != 0) {
                for (HeaderProvider headerProvider : headerProviderList) {
                    Map<String, String> headerMapTmp = headerProvider.getHeaders();
                    if (headerMapTmp != null && headerMapTmp.size() != 0) {
                        headers.putAll(headerMapTmp);
                    }
                }
            }
            if (Interceptors.getGlobalHeaderProcessor() != null)
                Interceptors.getGlobalHeaderProcessor().process(headers);

            List<HeaderProcessor> headerProcessorList = Interceptors.getHeaderProcessors(api.scope(), api.name(), api.version());
            if (headerProcessorList != null && headerProcessorList.size() != 0) {
                for (HeaderProcessor headerProcessor : headerProcessorList) {
                    headerProcessor.process(headers);
                }
            }

            // Set after every provider and processor, so none of them can change the content type.
            headers.put(contentTypeHeader, contentType);

            // Entries from a BaseRequest's own context replace attachment entries with the same
            // key, and the param processors below see the merged result.
            if (request instanceof BaseRequest) {
                Map<String, Object> contextMap = ((BaseRequest) request).getContext();
                if (contextMap != null && contextMap.size() != 0) {
                    context.putAll(contextMap);
                }
            }

            if (Interceptors.getGlobalParamProcessor() != null)
                Interceptors.getGlobalParamProcessor().process(context);

            List<ParamProcessor> paramProcessorList = Interceptors.getParamProcessors(api.scope(), api.name(), api.version());
            if (paramProcessorList != null && paramProcessorList.size() != 0) {
                for (ParamProcessor paramProcessor : paramProcessorList) {
                    paramProcessor.process(context);
                }
            }

            // Body layout is {"context": ..., "request": ...}; a BaseRequest's context is excluded
            // from its own serialization, so those entries appear only under context.
            Map<String, Object> requestMap = new HashMap<>(2);
            requestMap.put("context", context);
            requestMap.put("request", request);
            httpRequest = buildRequest(url, JSON.toJSONBytes(requestMap), headers, api.timeout());
            // The converter returns the response as a VapException carrying code, headers and
            // body; handleResponse may throw, which lands in the catch blocks.
            response = converter.execute(httpRequest);
            response.setRequest(httpRequest);
            handleResponse(response, callback);
        } catch (ApiException exception) {
            exception.printStackTrace();

            // Server error statuses rethrown by handleResponse arrive here with their original
            // code, subCode, message and description.
            Status status = new Status(
                    exception.getCode(),
                    exception.getSubCode(),
                    exception.getMessage(),
                    exception.getDescription()
            );

            // Without a received response an empty one is made, so onError and the reporter still
            // get the built request, or null if the failure came first.
            if (response == null) {
                response = new VapException();
                response.setRequest(httpRequest);
            }
            response.setStatus(status);
            if (callback != null) {
                callback.onError(response, response.getStatus());
            }
            // Reporting failures are swallowed so they cannot replace the original error; the last
            // argument is true here and false on the success paths in handleResponse.
            try {
                reporter.report(Reports.create(reporter.getConfig(), response, response.getStatus(), true));
            } catch (Throwable throwable) {
                //do nothing
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // Any other exception, including one from the callback's onSuccess, becomes code
            // -110003 with its message in the text.
            Status status = new Status(-110003, String.format("other unknown error %s", exception.getMessage()), null);
            if (response == null) {
                response = new VapException();
                response.setRequest(httpRequest);
            }
            response.setStatus(status);
            if (callback != null) {
                callback.onError(response, response.getStatus());
            }
            try {
                reporter.report(Reports.create(reporter.getConfig(), response, response.getStatus(), true));
            } catch (Throwable throwable) {
                //do nothing
            }
        }
    }

    /**
     * Null headers throw -120005. Steps run in a fixed order: gzip bodies longer than 150 bytes,
     * then encrypt with sdkVersion, then checksum the final bytes for non-https URLs only; headers
     * are changed in place. A 100-byte body goes out unchanged without x-gzip; a 400-byte body is
     * gzipped with x-gzip set to 1.
     */
    public static final HttpRequest buildRequest(String url, byte[] bodyBytes, Map<String, String> headers, int timeOut) {
        if (headers == null) {
            throw new ApiException(-120005, "headers == null");
        }

        try {
            if (!headers.containsKey(contentTypeHeader)) {
                headers.put(contentTypeHeader, contentType);
            }
            // A null URL counts as not https, so a checksum is still added.
            boolean isHttps = url != null && url.startsWith("https://");
            byte[] bytes;
            if (gzipEnabled && bodyBytes.length > 150) {
                bytes = Utils.gzip(bodyBytes);
                headers.put(gzipHeader, "1");
            } else {
                bytes = bodyBytes;
            }
            if (signEnabled && Utils.isNotEmpty(sdkVersion)) {
                bytes = encryptor.encrypt(bytes, sdkVersion);
                headers.put(signKeyHeader, sdkVersion);
            }
            if (checksumEnabled & !isHttps) {
                String checksum = Utils.checksum(bytes);
                headers.put(checksumHeader, checksum);
            }

            // Both the original JSON and the processed bytes are kept; attachContext starts again
            // from the original.
            return new HttpRequest(url, headers, bodyBytes, bytes, timeOut);
        } catch (IOException e) {
            throw new ApiException(-110001, String.format("io gzip error %s", e.getMessage()));
        }
    }

    /**
     * Replaces the context section of an already built request and redoes gzip, signing and
     * checksum on the new body; null request or headers give null. Because the headers come from
     * the earlier build, a body now 150 bytes or fewer also loses x-gzip.
     */
    public static final HttpRequest attachContext(HttpRequest request, Map<String, Object> context) {
        if (request == null) {
            return null;
        }
        Map<String, String> headers = request.getHeaders();
        if (headers == null) {
            return null;
        }
        try {
            String url = request.getUrl();
            boolean isHttps = url != null && url.startsWith("https://");
            byte[] bytes;
            // 重置原始数据
            byte[] bodyBytes = request.getRawBody();
            JSONObject json = JSON.parseObject(new String(bodyBytes));
            json.put("context", context);
            String value = json.toJSONString();
            bodyBytes = value.getBytes();
            // Stored before compressing so a later attachContext again starts from plain JSON.
            request.setRawBody(bodyBytes);
            if (gzipEnabled && bodyBytes.length > 150) {
                bytes = Utils.gzip(bodyBytes);
                headers.put(gzipHeader, "1");
            } else {
                bytes = bodyBytes;
                headers.remove(gzipHeader);
            }
            if (signEnabled && Utils.isNotEmpty(sdkVersion)) {
                bytes = encryptor.encrypt(bytes, sdkVersion);
                headers.put(signKeyHeader, sdkVersion);
            }
            if (checksumEnabled & !isHttps) {
                String checksum = Utils.checksum(bytes);
                headers.put(checksumHeader, checksum);
            }
            request.setBody(bytes);
            return request;
        } catch (IOException e) {
            throw new ApiException(-110001, String.format("io gzip error %s", e.getMessage()));
        }
    }

    /**
     * Undoes buildRequest in reverse: checksum on the received bytes, then decryption, then
     * gunzip, each only when its response header is present, with x-gzip required to be 1. Non-200
     * codes throw -130000, a checksum mismatch -110000 and a gunzip failure -110001; request turns
     * each into onError.
     */
    public static final <T> void handleResponse(
            VapException response,
            ApiCallback<T> callback
    ) {
        if (response.getCode() != 200) {
            throw new ApiException(-130000, String.format("server code %s not 200 ", response.getCode()));
        }

        byte[] bytes = response.getBody();
        String signKey = response.getHeader(signKeyHeader);
        String gzip = response.getHeader(gzipHeader);
        String checksum = response.getHeader(checksumHeader);

        if (Utils.isNotEmpty(checksum)) {
            String checkSumClient = Utils.checksum(bytes);
            // Compared ignoring case; a missing checksum header skips the check.
            if (checksum.equalsIgnoreCase(checkSumClient)) {
                //ok
            } else {
                throw new ApiException(-110000, "client checksum Error");
            }
        }
        if (Utils.isNotEmpty(signKey)) {
            bytes = decryptor.decrypt(bytes, signKey);
        }
        if ("1".equals(gzip)) {
            try {
                bytes = Utils.ungzip(bytes);
            } catch (IOException ex) {
                throw new ApiException(-110001, String.format("io gzip error %s", ex.getMessage()));
            }
        }
        Result result = JSON.parseObject(bytes, Result.class);
        // A body without a status returns silently, with no callback and no report.
        if (result == null || result.getStatus() == null) {
            return;
        }
        // The response keeps the payload as text, such as JSON text for an object, plus the server
        // status.
        String resultValue = result.getResult() != null ? result.getResult().toString() : null;
        response.setResult(resultValue);
        response.setStatus(result.getStatus());


        // A non-zero server status code is rethrown with all its fields, so the caller sees it
        // through onError, not onSuccess.
        if (result.getStatus().code != 0) {
            throw new ApiException(
                    result.getStatus().code, result.getStatus().subCode,
                    result.getStatus().message, result.getStatus().description
            );
        } else {
            // Without a callback the success is only reported.
            if (callback == null) {
                try {
                    reporter.report(Reports.create(reporter.getConfig(), response, result.getStatus(), false));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                return;
            } else {
                Object obj = result.getResult();
                // A null payload is passed as null; a JSON object or array is parsed into the
                // first set of the callback's class, type reference or Type; other values such as
                // strings or numbers are cast unchecked to T.
                if (obj == null) {
                    callback.onSuccess(response, null);
                } else if (obj instanceof JSONObject || obj instanceof JSONArray) {
                    if (callback.getClazz() != null) {
                        callback.onSuccess(
                                response,
                                Utils.parseObject(obj.toString(), callback.getClazz())
                        );
                    } else if (callback.getTypeReference() != null) {
                        callback.onSuccess(
                                response,
                                Utils.parseObject(obj.toString(), callback.getTypeReference())
                        );
                    } else if (callback.getType() != null) {
                        callback.onSuccess(
                                response,
                                JSON.parseObject(obj.toString(), callback.getType())
                        );
                    } else {
                        // For an anonymous new ApiCallback<User>() {} the superclass is
                        // ApiCallback<User>, so the payload is parsed as User; otherwise the first
                        // type argument of the first generic interface is used.
                        Type superClassType = callback.getClass().getGenericSuperclass();
                        Type type;
                        if (superClassType instanceof ParameterizedType) {
                            type = ((ParameterizedType) superClassType).getActualTypeArguments()[0];
                        } else {
                            type = ((ParameterizedType) callback.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
                        }
                        callback.onSuccess(
                                response,
                                JSON.parseObject(obj.toString(), type)
                        );
                    }
                } else {
                    // The cast is unchecked, so a mismatched T fails only where the caller uses
                    // the value.
                    callback.onSuccess(response, (T) obj);
                }
                // Reported after onSuccess returns; reporter failures are printed, not rethrown.
                try {
                    reporter.report(Reports.create(reporter.getConfig(), response, result.getStatus(), false));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }

}
