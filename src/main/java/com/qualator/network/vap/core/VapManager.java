/*
 * Holds the network setup for the whole process. init builds the main OkHttp client from a
 * VapConfig, with its timeouts and its header, redirect, HTTP-DNS, custom and logging
 * interceptors. It also builds a second client that has a disk cache, for WebView resources. It
 * then pushes the client, the converter and the decryptor into VapClient's static settings. After
 * that, callers get API services through getService, which needs the PublicContext that init
 * stores, and read login state through the configuration's login provider. interceptRequest lets a
 * WebView load static resources through the cache client and reports a StatRecord for each result.
 * addInterceptor can extend the main client later.
 */
package com.qualator.network.vap.core;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.vap.android.ApiException;
import com.jalnelix.vap.android.ApiRegistry;
import com.jalnelix.vap.android.EventReporter;
import com.jalnelix.vap.android.PublicContext;
import com.jalnelix.vap.android.ServiceFactory;
import com.jalnelix.vap.android.StringUtils;
import com.jalnelix.vap.android.VapClient;
import com.jalnelix.vap.android.event.EventHandler;
import com.jalnelix.vap.android.http.ApiClient;
import com.jalnelix.vap.android.stat.StatRecord;
import com.jalnelix.vap.android.stat.StatReporter;
import com.qualator.network.debug.DevSupportManager;
import com.qualator.network.vap.R;
import com.qualator.network.vap.connectivity.NetworkInfoProvider;
import com.qualator.network.vap.core.configuration.VapConfig;
import com.qualator.network.vap.core.configuration.login.LoginBlocker;
import com.qualator.network.vap.core.configuration.signature.RequestConverter;
import com.qualator.network.vap.core.configuration.signature.ResponseDecryptor;
import com.qualator.network.vap.core.configuration.web.WebResourceInterceptor;
import com.qualator.network.vap.dns.DnsTaskParams;
import com.qualator.network.vap.interceptor.CommonHeaderInterceptor;
import com.qualator.network.vap.interceptor.HeaderInterceptor;
import com.qualator.network.vap.interceptor.HttpsRedirectInterceptor;
import com.qualator.network.vap.interceptor.LoggerInterceptor;
import com.qualator.network.vap.interceptor.NetworkCheckInterceptor;
import com.qualator.network.vap.task.TaskManager;
import com.qualator.network.vap.task.config.InterceptorConfigurator;
import com.qualator.network.vap.util.Strings;
import com.qualator.phoenix.InterceptorRegistry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Process-wide entry point for the network layer. init must run before most calls: configuration,
 * publicContext and cacheClient stay null until it does.
 */
public class VapManager {

    /**
     * The field is volatile so that the double-checked locking in getInstance hands other threads
     * a fully built instance.
     */
    private static volatile VapManager instance;

    /**
     * Replaced by a rebuilt client in init and addInterceptor. Read httpClient through
     * getHttpClient each time rather than caching it.
     */
    private static OkHttpClient httpClient = new OkHttpClient();
    /**
     * Stays null until init has run.
     */
    private static OkHttpClient cacheClient;

    /**
     * The same vapClient object is kept for the life of the process. init and addInterceptor push
     * each new httpClient into it.
     */
    private static ApiClient vapClient = new ApiClient(VapManager.httpClient);

    /**
     * Set in init to the application context, not the Context the caller passed.
     */
    private Context context;
    private NetworkInfoProvider localStore;
    private VapConfig configuration;
    /**
     * Becomes true only at the very end of init, just before the broadcast.
     */
    private boolean initialized = false;
    /**
     * Overwritten by configuration.getCacheEnabled() in init, so a setInterceptEnabled call made
     * before init is lost.
     */
    private boolean interceptEnabled = false;

    /**
     * Holds the app key from the configuration, or the channel from Strings.getChannel when the
     * key is empty. init also copies it into VapClient.defaultHost.
     */
    private String channelId;

    /**
     * Taken from configuration.getCommonParams() in init. createService throws while it is null.
     */
    private PublicContext publicContext;

    public void setInterceptEnabled(boolean interceptEnabled) {
        this.interceptEnabled = interceptEnabled;
    }

    private void sendInitBroadcast() {
        // The broadcast is sent after initialized has been set, so a receiver that calls
        // isInitialized sees true.
        Intent intent = new Intent("com.qualator.network.vap");
        context.sendBroadcast(intent);
    }

    /**
     * These login getters dereference configuration and throw NullPointerException if called
     * before init.
     */
    public final String getAccessToken() {
        return configuration.getLoginProvider().getAccessToken();
    }

    public String getRefreshToken() {
        return configuration.getLoginProvider().getRefreshToken();
    }

    public final String getUserId() {
        return configuration.getLoginProvider().getUserId();
    }

    public final String getSellerId() {
        return configuration.getLoginProvider().getSellerId();
    }

    public final String getUss() {
        return configuration.getLoginProvider().getUss();
    }

    public final boolean isLogin() {
        return configuration.getLoginProvider().isLogin();
    }

    public void setAccessToken(JSONObject params) {
        configuration.getLoginProvider().setAccessToken(params);
    }

    public void logMessage(String text) {
        logError("VapCore", text);
    }

    /**
     * Nothing is logged before init, when logging is disabled in the configuration, or when tag
     * or msg is empty.
     */
    public void logError(String tag, String msg) {
        if (configuration != null &&
                configuration.getEnabled() &&
                !TextUtils.isEmpty(tag) &&
                !TextUtils.isEmpty(msg)) {
            Log.e(tag, msg);
        }
    }

    public String getBaseUrl() {
        // After init this returns the channel id or app key that init wrote into
        // VapClient.defaultHost.
        return VapClient.defaultHost;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Extra params go out as headers whenever they go in the context, i.e. outside dev mode.
     */
    public boolean isExtraParamsEnabled() {
        return !isDevMode();
    }

    public boolean isDevMode() {
        // Returns false before init, so isExtraParamsEnabled is true until a configuration exists.
        return configuration == null ?
                false : configuration.getReady();
    }

    public static VapManager getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (VapManager.class) {
                if (instance == null) {
                    instance = new VapManager();
                }
            }
        }
        return instance;
    }

    private VapManager() {

    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public VapConfig getConfiguration() {
        return configuration;
    }

    public Context getContext() {
        return context;
    }

    public NetworkInfoProvider getLocalStore() {
        return localStore;
    }

    @Deprecated
    public void report(String event, String ext, String eventLabel,
                       EventHandler reporter) {
        EventReporter.report(event, ext, eventLabel, reporter);
    }

    /**
     * Null until init has run. interceptRequest relies on it being set.
     */
    public OkHttpClient getCacheClient() {
        return cacheClient;
    }

    /**
     * Returns a WebResourceResponse only when a 2xx response with a body and a non-blank reason
     * phrase comes back. Every other path returns null, and a null result leaves the WebView to
     * load the resource itself.
     */
    public WebResourceResponse interceptRequest(String resourceUrl, WebResourceRequest request) {
        WebResourceResponse resourceResponse = null;
        // Below API 21 nothing is intercepted and null is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            logMessage("OkHttpResourceMatcher Build.VERSION.SDK_INT < 21");
        } else {
            if (!TextUtils.isEmpty(resourceUrl)) {
                // 验证是否需要拦截
                boolean shouldIntercept = shouldIntercept(resourceUrl);
                if (!shouldIntercept) {
                    logMessage("should not intercept this request from webview. ignore it:" + resourceUrl);
                } else {
                    Request okRequest = null;
                    Response okResponse = null;
                    try {
                        try {

                            // 创建本地请求
                            okRequest = buildRequest(resourceUrl, request);

                            // 执行dns和缓存拦截逻辑
                            okResponse = getCacheClient().newCall(okRequest).execute();

                            // 是否是正常返回
                            int ret_code = okResponse.code();

                            // 错误消息
                            String errMessage = okResponse.message();

                            // 无消息则直接返回
                            if (errMessage == null || errMessage.trim().isEmpty()
                                    || errMessage.length() == 0) {

                                // WebResourceResponse.setStatusCodeAndReasonPhrase throws on an
                                // empty reason phrase. So a response without one is closed and
                                // handed back to the WebView, whatever its status code.
                                okResponse.close();
                                return resourceResponse;
                            }

                            // 判断返回结果
                            else if (ret_code >= 200 && ret_code < 300) {
                                // 正常请求
                                ResponseBody body = okResponse.body();
                                // A 2xx response without a body throws an ApiException. The outer
                                // catch then reports the failure and closes the response.
                                if (body != null) {
                                    // 请求正常
                                    String charset = null;
                                    String mineType = null;
                                    MediaType contentType = body.contentType();

                                    if (contentType != null) {
                                        // Only type/subtype is kept. For example, "text/css;
                                        // charset=utf-8" gives mineType "text/css" and charset
                                        // "UTF-8". If the content type is missing, the defaults
                                        // below apply: UTF-8 and text/html.
                                        mineType = contentType.type() + "/" + contentType.subtype();
                                        Charset charsetObj = contentType.charset();
                                        if (charsetObj != null) {
                                            charset = charsetObj.displayName();
                                        }
                                    }

                                    if (TextUtils.isEmpty(charset)) {
                                        charset = "UTF-8";
                                    }

                                    if (TextUtils.isEmpty(mineType)) {
                                        mineType = "text/html";
                                    }

                                    // The body stream is passed to the WebView unread, and
                                    // okResponse is not closed on this path, because closing an
                                    // OkHttp response also closes its body stream.
                                    InputStream is = body.byteStream();


                                    logMessage("resourceUrl:" + resourceUrl);
                                    logMessage("charset:" + charset + " mineType:" + mineType);

                                    WebResourceResponse webResponse = new WebResourceResponse(mineType, charset, is);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        webResponse.setStatusCodeAndReasonPhrase(ret_code, errMessage);
                                    }
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        Map<String, String> headers = new HashMap<>();
                                        Headers rest_headers = okResponse.headers();
                                        if (rest_headers != null) {
                                            // The headers go into a HashMap, so a name that
                                            // repeats keeps only its last value. For example, of
                                            // two Set-Cookie headers only the second reaches the
                                            // WebView.
                                            for (int i = 0; i < rest_headers.size(); i++) {
                                                headers.put(
                                                        rest_headers.name(i),
                                                        rest_headers.value(i)
                                                );
                                            }
                                        }
                                        webResponse.setResponseHeaders(headers);
                                    }

                                    if (okRequest != null && okResponse != null) {
                                        // 上报
                                        StatReporter reporter = VapClient.getReporter();
                                        if (reporter != null) {
                                            StatRecord report_data =
                                                    buildReport(okResponse, resourceUrl, 0, "OK", false);
                                            if (report_data != null) {
                                                reporter.report(report_data);
                                            }
                                        }
                                    }
                                    return webResponse;
                                } else {
                                    // 空返回
                                    throw new ApiException(-130001,
                                            String.format("server code %s not between 200 to 300 ", ret_code));
                                }
                            } else if (ret_code == 304) {
                                // 304
                                logMessage("can't get resource from native:" + resourceUrl);
                                okResponse.close();
                                // A 304 is not passed on. The response is closed and the WebView
                                // fetches the resource itself.
                                return resourceResponse;
                            } else {
                                // 服务器异常
                                throw new ApiException(-130001,
                                        String.format("server code %s not between 200 to 300 ", ret_code));
                            }
                        } catch (ApiException e) {
                            // ApiException is rethrown as it is, so its own code survives and the
                            // generic catch below does not wrap it again as -110003.
                            throw e;
                        } catch (IOException e) {
                            // IO errors and any other exception are turned into ApiExceptions with
                            // separate codes, -110002 and -110003, so the outer catch handles all
                            // of them the same way.
                            throw new ApiException(-110002, String.format("io error %s", e.getMessage()));
                        } catch (Exception e) {
                            throw new ApiException(-110003, String.format("other unknown error %s", e.getMessage()));
                        }
                    } catch (ApiException e) {
                        e.printStackTrace();
                        // A failure stat is sent only when a response exists. If buildRequest or
                        // execute throws, okResponse is still null, so nothing is reported.
                        if (okRequest != null && okResponse != null) {
                            // 上报
                            StatReporter reporter = VapClient.getReporter();
                            if (reporter != null) {
                                //失败
                                StatRecord report_data =
                                        buildReport(okResponse, resourceUrl, e.getCode(),
                                                e.getMessage(), true);
                                if (report_data != null) {
                                    reporter.report(report_data);
                                }
                            }
                        }
                        if (okResponse != null) {
                            // Closes the response on every failure path, so its connection is
                            // released.
                            okResponse.close();
                        }
                        logMessage("can't get resource from native:" + resourceUrl);
                    }
                }
            }
        }

        return resourceResponse;
    }

    /**
     * OkHttp puts the synthetic sent and received timestamp headers on each response it handles.
     * The duration is their difference. For example, sent 1000 and received 1450 give 450 ms.
     */
    private static long getResponseDuration(Response response) {
        long millis = 0L;
        if (response != null) {
            try {
                String receivedMillisStr = response.header("okhttp-received-millis");
                String sentMillisStr = response.header("okhttp-sent-millis");
                if (!StringUtils.isEmpty(receivedMillisStr) && !StringUtils.isEmpty(sentMillisStr)) {
                    long duration = Long.parseLong(receivedMillisStr) - Long.parseLong(sentMillisStr);
                    if (duration >= 0) {

                        // cacheClient is built without any timeouts, so this is OkHttp's default
                        // read timeout. Before init cacheClient is null, the exception is caught
                        // below, and the method returns 0.
                        int max_age = cacheClient.readTimeoutMillis();

                        // 超过max_age三倍的耗时不记录
                        if (max_age <= 0 || duration <= 3 * max_age) {
                            millis = duration;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return millis;
    }

    /**
     * Returns null when any step throws, for example when the response has no body or resourceUrl
     * does not parse. Callers then skip the report.
     */
    public static final StatRecord buildReport(
            Response response,
            String resourceUrl,
            int errorCode,
            String errorMessage,
            boolean error) {
        try {
            StatRecord report = StatRecord.create();

            String retIp = null;
            boolean ipDirect = false;

            // 请求的IP
            HttpUrl httpUrl = response.request().url();

            // The IP fields are filled only when the request actually sent used a different URL
            // from resourceUrl and its host is an IP address.
            if (httpUrl != null
                    && !httpUrl.toString().equalsIgnoreCase(resourceUrl)
                    && Strings.isIpAddress(httpUrl.host())) {
                // 以IP请求且与原地址各部分一致时记录IP
                HttpUrl responseOld = HttpUrl.parse(resourceUrl);
                String sNew = httpUrl.encodedPath();
                // ipDirect holds only if the path matches the original and any query or fragment
                // on the IP URL matches too. For example, a request rewritten from a host to an IP
                // address with the same path and query gives ipDirect true, and retIp is the whole
                // IP URL.
                ipDirect = sNew == null || sNew.equals(responseOld.encodedPath());

                sNew = httpUrl.encodedQuery();
                if (sNew != null && !sNew.equals(responseOld.encodedQuery())) {
                    ipDirect = false;
                }

                sNew = httpUrl.fragment();
                if (sNew != null && !sNew.equals(responseOld.fragment())) {
                    ipDirect = false;
                }

                if (ipDirect) {
                    retIp = httpUrl.toString();
                }
            }

            // Duration, response length and retry count are stored as decimal strings. The retry
            // count is always 0, and success means a 2xx HTTP code, apart from the error flag the
            // caller passes.
            report.setSdkVersion("0.5.7.18")
                    .setDuration(String.format(Locale.CHINA, "%d", getResponseDuration(response)))
                    .setRequestLength(response.request().body() == null ? 0 : response.request().body().contentLength())
                    .setResponseLength(String.format(Locale.CHINA, "%d", response.body().contentLength()))
                    .setSuccess(response.code() >= 200 && response.code() < 300) // 是否成功
                    .setIpDirect(ipDirect) // 使用ip还是host
                    .setIp(retIp)
                    .setProtocol(response.protocol() == null ? null : response.protocol().toString())
                    .setHttpCode(response.code()) // http 状态码
                    .setErrorCode(errorCode) // 错误码
                    .setErrorMessage(errorMessage) // 错误信息
                    .setUrl(resourceUrl)  // http/https url
                    .setSource("hybrid_vap")
                    .setTraceId(response.header("x-trace-id"))
                    .setRetryCount(String.format(Locale.CHINA, "%d", 0)) // 重试次数
                    .setError(error); // 是否失败
            return report;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The checks run from cheapest to most specific. Interception must be enabled, and the URL
     * must parse as http or https with a host and a path that Strings.isStaticResource accepts.
     * Any exception counts as false.
     */
    private boolean shouldIntercept(String resourceUrl) {
        if (TextUtils.isEmpty(resourceUrl)) {
            return false;
        }
        // init overwrites this flag from configuration.getCacheEnabled().
        if (!interceptEnabled) {
            return false;
        }
        try {
            HttpUrl httpUrl = HttpUrl.parse(resourceUrl);
            if (httpUrl == null) {
                logMessage("httpUrl == null");
                return false;
            }
            String schem = httpUrl.scheme();
            if (schem == null) {
                logMessage("scheme == null");
                return false;
            }
            if (!(schem.equalsIgnoreCase("http") || schem.equalsIgnoreCase("https"))) {
                logMessage("scheme is not http or https");
                return false;
            }
            String host = httpUrl.host();
            if (host == null) {
                logMessage("host == null");
                return false;
            }
            String path = httpUrl.encodedPath();
            if (path == null) {
                logMessage("path == null");
                return false;
            }
            // Only the encoded path is tested; the query string plays no part in the decision.
            if (!Strings.isStaticResource(path)) {
                logMessage(path + " is not a static resource");
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Request buildRequest(String resourceUrl, WebResourceRequest request) {

        Request.Builder builder;
        Request local_request;

        if (request != null) {
            builder = new Request.Builder();
            builder.url(resourceUrl);
            builder.get();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Map<String, String> headers = request.getRequestHeaders();
                if (headers != null && headers.size() != 0) {
                    Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
                    Map.Entry<String, String> entry;
                    String key;
                    String value;
                    while (it.hasNext()) {
                        entry = it.next();
                        key = entry.getKey();
                        value = entry.getValue();
                        // Each map entry becomes one header. Because the source is a map, no
                        // header name appears twice.
                        builder.addHeader(key, value);
                    }
                }
            }

            local_request = builder.build();
        } else {

            builder = new Request.Builder();

            builder.url(resourceUrl)
                    .get();
            local_request = builder.build();
        }

        return local_request;
    }

    /**
     * Uses the external cache directory when storage is mounted or not removable. On API 23 and
     * later, WRITE_EXTERNAL_STORAGE must also have been granted at runtime. Otherwise, and
     * whenever getExternalCacheDir returns null or throws, it falls back to the internal cache
     * directory.
     */
    public File getDiskCacheDir(Context context, String uniqueName) {
        File cachePath = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                        == PackageManager.PERMISSION_GRANTED) {
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                            || !Environment.isExternalStorageRemovable()) {
                        cachePath = context.getExternalCacheDir();
                    }
                }
            } else {
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                        || !Environment.isExternalStorageRemovable()) {
                    cachePath = context.getExternalCacheDir();
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (cachePath == null) {
            cachePath = context.getCacheDir(); // 内置存储的缓存路径
        }
        return new File(cachePath, uniqueName);
    }

    /**
     * Builds the service with the PublicContext stored by init. Before init this throws
     * IllegalStateException.
     */
    public <T> T getService(Class<T> serviceClass) {
        return createService(serviceClass, publicContext);
    }

    /**
     * publicContext is set only in init, so calling this earlier throws IllegalStateException.
     */
    private <T> T createService(Class<T> serviceClass, PublicContext publicContext) {
        if (serviceClass == null) {
            throw new IllegalStateException("the Class can't be null");
        }

        if (publicContext == null) {
            throw new IllegalStateException("the PublicContext can't be null");
        }

        return ServiceFactory.create(serviceClass, publicContext);
    }

    /**
     * @param context 上下文
     * @param config  配置文件
     */
    public void init(Context context, final VapConfig config) {
        // Null arguments are rejected before any state changes, so a failed call leaves the
        // manager as it was.
        if (context == null) {
            throw new IllegalArgumentException("Context can't be inited width a null value!");
        }

        if (config == null) {
            throw new IllegalArgumentException("Configuration can't be inited width a null value!");
        }

        this.context = context.getApplicationContext();
        this.configuration = config;
        this.localStore = new NetworkInfoProvider(this.context);

        this.publicContext = configuration.getCommonParams();

        // LoginBlocker.instance is registered as the ApiRegistry listener.
        ApiRegistry.getInstance().setListener(LoginBlocker.instance);

        // The builder starts from the current httpClient. Interceptors already on it, for example
        // from an earlier addInterceptor, stay ahead of the ones added below.
        OkHttpClient.Builder builder = httpClient.newBuilder();
        // The cache client's builder starts empty. It receives only what its HTTP-DNS task and the
        // disk cache add, and none of the header, redirect, custom or logging interceptors.
        OkHttpClient.Builder cacheBuilder = new OkHttpClient.Builder();
        builder.connectTimeout(configuration.getConnectTimeout(), TimeUnit.MILLISECONDS);
        builder.readTimeout(configuration.getReadTimeout(), TimeUnit.MILLISECONDS);
        builder.writeTimeout(configuration.getWriteTimeout(), TimeUnit.MILLISECONDS);
        if (!configuration.getHPackEnabled()) {
            // When HPack is disabled, the client offers only HTTP/1.1.
            builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
        }
        // OkHttp runs application interceptors in the order they are added. So the network check,
        // the headers and the HTTPS redirect run first, then the configured interceptors, and the
        // logger runs last.
        builder.addInterceptor(new NetworkCheckInterceptor());
        builder.addInterceptor(new CommonHeaderInterceptor());
        builder.addInterceptor(new HeaderInterceptor());

        // 添加处理器
        builder.addInterceptor(new HttpsRedirectInterceptor());


        if (configuration.getHttpDns() != null) {

            // In this block the local name configuration refers to the InterceptorConfigurator and
            // hides the field, so the VapConfig is reached through this.configuration.
            InterceptorConfigurator configuration = new InterceptorConfigurator();

            DnsTaskParams clientParams = new DnsTaskParams<>();
            clientParams.setBuilder(builder);
            clientParams.setHttpDns(this.configuration.getHttpDns());
            // Both tasks get the same HTTP-DNS settings. Only the cache client's task has
            // updateCache set to true.
            clientParams.setUpdateCache(false); // 是否更新缓存

            DnsTaskParams cacheParams = new DnsTaskParams<>();
            cacheParams.setBuilder(cacheBuilder);
            cacheParams.setHttpDns(this.configuration.getHttpDns());
            cacheParams.setUpdateCache(true); // 是否更新缓存

            // With getBlockOnRefresh the tasks are submitted with submitBlocking, otherwise with
            // submit. Either way, await further down waits for them before any client is built.
            if (this.configuration.getBlockOnRefresh()) {
                // 阻塞当前请求
                TaskManager.getInstance(this.context).submitBlocking("httpdns",
                        configuration,
                        clientParams);
                TaskManager.getInstance(this.context).submitBlocking("httpdns",
                        configuration,
                        cacheParams);
            } else {
                // 不阻塞当前请求
                TaskManager.getInstance(this.context).submit("httpdns",
                        configuration,
                        clientParams);
                TaskManager.getInstance(this.context).submit("httpdns",
                        configuration,
                        cacheParams);
            }
        }

        // Copied from the configuration here, which replaces any earlier setInterceptEnabled
        // value.
        this.interceptEnabled = configuration.getCacheEnabled();

        List<Interceptor> interceptors = configuration.getInterceptors();
        if (interceptors != null && interceptors.size() != 0) {
            for (Interceptor interceptor : interceptors) {
                // Configured interceptors come after the built-in ones and before the logger.
                builder.addInterceptor(interceptor);
            }
        }

        if (configuration.getEnabled()) {
            // The logger is added last, so it sees each request after every earlier interceptor
            // has changed it.
            builder.addInterceptor(new LoggerInterceptor());
        }

        // The HTTP-DNS tasks add their interceptors to both builders; wait for them before building.
        if (configuration.getHttpDns() != null) {
            TaskManager.getInstance(this.context).await("httpdns");
        }

        // The main client is built only after the HTTP-DNS tasks have finished adding to the
        // builder.
        httpClient = builder.build();
        this.channelId = TextUtils.isEmpty(configuration.getAppKey()) ?
                Strings.getChannel(this.context) : configuration.getAppKey();
        VapClient.defaultHost = this.channelId;

        // These are static VapClient settings, so they apply to every VapClient user in the
        // process.
        VapClient.gzipEnabled = config.getRetryEnabled();
        VapClient.signEnabled = config.getSignatureEnabled();
        VapClient.sdkVersion = config.getApiVersion();
        VapClient.checksumEnabled = config.getHttpDnsEnabled();
        VapClient.baseUrl = this.context.getString(R.string.vap_https);
        VapClient.setClientFactory(config.getClientFactory());

        // The converter set here is the one VapCallback.retryRequest uses when it sends a request
        // again.
        VapClient.setConverter(new RequestConverter(this.context, configuration.getSignatureCode()));
        VapClient.setDecryptor(new ResponseDecryptor(this.context, configuration.getSignatureCode()));

        // 重新设置client
        vapClient.setOkHttpClient(httpClient);
        VapClient.setApiClient(vapClient);

        // cache控制
        try {
            // The disk cache is capped at 10 * 1024 * 1024 = 10,485,760 bytes. If anything here
            // throws, the cache client is built without a disk cache.
            File cacheFile = getDiskCacheDir(this.context, "JalnelixProvidedOkHttp");
            if (cacheFile != null) {
                if (!cacheFile.exists()) {
                    cacheFile.mkdirs();
                }

                // 设置10MB的缓存
                Cache cache = new Cache(cacheFile,
                        10 * 1024 * 1024);
                cacheBuilder.cache(cache);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }


        // The cache client is built with no timeout settings, so it uses OkHttp's defaults and not
        // the configured timeouts.
        cacheClient = cacheBuilder.build();


        // Casting the application context to Application may throw. Any Throwable here is
        // swallowed so init still completes.
        try {
            // 添加phoenix拦截器
            InterceptorRegistry
                    .getInstance((Application) context.getApplicationContext())
                    .register(new WebResourceInterceptor());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // 初始化调试支持
        try {
            // A failure in the debug support setup is printed and ignored, so init still
            // completes.
            DevSupportManager.getInstance().init(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Set only after both clients exist and VapClient is configured.
        this.initialized = true;

        // 发送初始化成功广播
        sendInitBroadcast();
    }

    public void addInterceptor(Interceptor interceptor) {
        if (interceptor != null) {
            // The new interceptor is added after the logger and everything else already on the
            // client. cacheClient is not changed, and a null interceptor is ignored.
            httpClient = httpClient.newBuilder().addInterceptor(interceptor).build();
            vapClient.setOkHttpClient(httpClient);
        }
    }
}
