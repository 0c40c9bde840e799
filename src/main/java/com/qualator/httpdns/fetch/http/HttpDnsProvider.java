/*
 * Resolves domains through an HTTP DNS service. requestDns picks a server host, signs the request
 * path with an MD5 of a fixed prefix, a timestamp and the path, and sends the path as the body
 * through the HttpClient. It returns the Domain list only from a verified JSON reply with code
 * 2000. Most failures are reported to the StatsReporter when one is set, and the result is null.
 * Host selection and increaseErrorCount share errorCount: from three counted errors the
 * UDP-derived host is used, at four HTTP DNS is switched off, and a success resets the count. A
 * 4004 reply stores a server clock reading that later calls use to correct their timestamp.
 */
package com.qualator.httpdns.fetch.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qualator.httpdns.R;
import com.qualator.httpdns.core.CoreDNS;
import com.qualator.httpdns.fetch.DnsProvider;
import com.qualator.httpdns.httpclient.HttpClient;
import com.qualator.httpdns.httpclient.ServerException;
import com.qualator.httpdns.httpclient.impl.UrlConnectionClient;
import com.qualator.httpdns.model.Domain;
import com.qualator.httpdns.model.HttpDnsResponse;
import com.qualator.httpdns.stats.StatsReporter;
import com.qualator.httpdns.util.DnsLog;
import com.qualator.httpdns.util.Md5Util;
import com.qualator.httpdns.util.NetworkUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * State carried between calls (error count, server clock correction, last host) lives on the
 * instance, so the error limit and the clock correction apply per provider object.
 */
public class HttpDnsProvider implements DnsProvider {


    /**
     * These values go into the X-H-Version header as os=, sdk= and app=. appVersion is overwritten
     * with CoreDNS's package name on every request.
     */
    private String platform = "android";
    private String sdkVersion = "0.2.5";
    private String appVersion = "unknown";
    /**
     * Host chosen by the latest requestDns call and passed to HttpClient.request as the target.
     */
    private String serverHost;

    /**
     * Failures counted since the last code-2000 reply. Host selection reads it, and
     * increaseErrorCount disables HTTP DNS once it reaches four.
     */
    private AtomicInteger errorCount = new AtomicInteger(0);

    /**
     * Static, so it is shared by all instances; it supplies the 0 to 100 value for the X-H-Random
     * header.
     */
    private static Random random = new Random();
    /**
     * Server clock in seconds from a 4004 reply, paired with serverTimestampLocal, the local
     * seconds when that reply arrived. While this is -1, no correction is applied.
     */
    private long serverTimestamp = -1;
    private long serverTimestampLocal = -1;

    private HttpClient httpClient = null;

    /**
     * Every request made by this instance goes through the given client.
     */
    public HttpDnsProvider(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Defaults to UrlConnectionClient.
     */
    public HttpDnsProvider() {
        this(new UrlConnectionClient());
    }


    /**
     * Performs one lookup for requestUriPath, which is both the signed string and the request
     * body. It returns the parsed Domain list only for a signed reply with code 2000, and null
     * otherwise.
     */
    @Override
    public List<Domain> requestDns(String requestUriPath) {

        List<Domain> list = null;

        StatsReporter statsReporter = CoreDNS.getInstance().getStatsReporter();

        DnsLog.log("[WDDnsProvider]=>requestDns()=>" + requestUriPath);

        String currentTimestamp;

        //serverTimestamp初始值为-1，>0的时候意味着客户端本地时间和服务器有误差，这时用服务器的时间戳
        if (serverTimestamp > 0) {
            // Adds the seconds elapsed since the server time arrived. For example, server time
            // 1000 received at local 900, with local time now 950, gives 1050.
            currentTimestamp = String.valueOf(serverTimestamp + System.currentTimeMillis() / 1000 - serverTimestampLocal);
        } else {
            currentTimestamp = String.valueOf(System.currentTimeMillis() / 1000);
        }

        // This local variable shadows the static field, hence the class-qualified call.
        // nextInt(101) yields 0 to 100 inclusive.
        String random = String.valueOf(HttpDnsProvider.random.nextInt(101));
        String responseStr;

        CoreDNS wdHttpDnsSdk = CoreDNS.getInstance();
        appVersion = wdHttpDnsSdk.getPackageName();

        String cachedHttpDnsUrl = wdHttpDnsSdk.getCachedHttpDnsUrl();

        // From three counted errors on, the UDP-derived URL is used whether or not a cached URL
        // exists. Below three, the cached URL takes precedence over getHttpDnsUrl.
        if (cachedHttpDnsUrl != null) {

            if (errorCount.get() >= 3) {
                serverHost = wdHttpDnsSdk.getHttpDnsUrlFromUdp();
            } else {
                serverHost = cachedHttpDnsUrl;
            }

        } else {
            if (errorCount.get() >= 3) {
                serverHost = wdHttpDnsSdk.getHttpDnsUrlFromUdp();
            } else {
                serverHost = wdHttpDnsSdk.getHttpDnsUrl();
            }
        }

        // With no host, no request is sent; the failure is reported and null is returned.
        if (serverHost == null || serverHost.equals("")) {

            if (statsReporter != null) {
                statsReporter.reportDnsFailure(false, "HOST == null", -1);
            }

        } else {

            // net and id are read from CoreDNS on every call.
            String version = "os=" + platform + "&sdk=" + sdkVersion + "&app=" + appVersion + "&net=" + CoreDNS.getInstance().getNetworkType() + "&id=" + CoreDNS.getInstance().getDeviceId();

            // md5Hex returns upper-case hex. The timestamp signed here is the same string placed
            // in X-H-Timestamp.
            String xHSign = Md5Util.md5Hex("HttpDns" + currentTimestamp + requestUriPath);

            Map<String, String> headers = new HashMap<>();
            headers.put("X-H-Sign", xHSign);
            headers.put("X-H-Timestamp", currentTimestamp);
            headers.put("X-H-Version", version);
            headers.put("X-H-Random", random);
            // The Host header comes from the app's http_dns_host string resource, not from
            // serverHost.
            headers.put("Host", CoreDNS.getInstance().getContext().getString(R.string.http_dns_host));

            HttpDnsResponse httpDnsResponse = null;

            long requestCost = 0;

            try {

                if (CoreDNS.getInstance().isDebug()) {
                    DnsLog.log(headers.toString());
                }
                //发送请求
                requestCost = System.currentTimeMillis();

                // requestCost holds the start time until one of the subtractions turns it into
                // elapsed milliseconds.
                httpDnsResponse = this.httpClient.request(serverHost, headers, requestUriPath.getBytes());

            } catch (
                    ServerException e) {
                //最重要的就是连续3次网络异常，停止HttpDns请求（4次请求）
                increaseErrorCount();

                if (CoreDNS.getInstance().isDebug()) {
                    e.printStackTrace();
                }

                // The ServerException path returns early, so the elapsed time is computed here
                // instead of at the shared subtraction below.
                requestCost = System.currentTimeMillis() - requestCost;

                if (statsReporter != null) {
                    statsReporter.reportDnsFailure(false, "ServerException happened:" + e.getMessage(), requestCost);
                }


                return list;

            } catch (IOException e) {

                // An IOException counts as an error only while the device has a network. When
                // offline, the cache manager is notified instead and the count stays unchanged.
                DnsLog.log("[WDDnsProvider]=>requestDns()=>IOException");

                //最重要的就是连续3次网络异常，停止HttpDns请求（4次请求）
                if (NetworkUtils.isNetworkAvailable(CoreDNS.getInstance().getContext())) {
                    //如果网络可用，继续+1
                    increaseErrorCount();
                    DnsLog.log("[WDDnsProvider]=>requestDns()=>network is available,server error==>close sdk");

                } else {
                    DnsLog.log("[WDDnsProvider]=>requestDns()=>network is not available==>not close sdk");
                    CoreDNS.getInstance().getCacheManager().onNetworkUnavailable();
                }

                if (CoreDNS.getInstance().isDebug()) {
                    e.printStackTrace();
                }
                if (statsReporter != null) {
                    // This report passes 0 as its cost. Execution then continues to the shared
                    // elapsed-time step and the null-response check.
                    statsReporter.reportDnsFailure(false, "IOException happened:" + e.getMessage(), 0);
                }

            }

            // Reached only after a response or an IOException, because the ServerException path
            // has already returned.
            requestCost = System.currentTimeMillis() - requestCost;

            if (httpDnsResponse == null) {

                if (statsReporter != null) {
                    statsReporter.reportDnsFailure(false, "httpDnsResponse == null", requestCost);
                }


            } else {


                responseStr = httpDnsResponse.getResponseStr();

                // A null or empty body is reported as a failure without adding to errorCount.
                if (TextUtils.isEmpty(responseStr)) {

                    if (statsReporter != null) {
                        statsReporter.reportDnsFailure(false, "responseStr == null", requestCost);
                    }

                } else {
                    // The reply is accepted only if the MD5 of the prefix, the reply's
                    // X-H-Timestamp header and the body matches its X-H-Sign. The comparison
                    // ignores case because md5Hex upper-cases its output.
                    String responseSign = httpDnsResponse.getResponseHeader("X-H-Sign");
                    String responseTimestamp = httpDnsResponse.getResponseHeader("X-H-Timestamp");

                    String checkString = Md5Util.md5Hex("HttpDns" + responseTimestamp + responseStr);

                    if (checkString.equalsIgnoreCase(responseSign)) {

                        DnsLog.log("[WDDnsProvider]=>requestDns()=>responseStr:" + responseStr);

                        try {
                            // Any parse or type error inside this block lands in the catch below
                            // and counts toward errorCount.
                            JSONObject jsonObject = JSON.parseObject(responseStr);

                            if (jsonObject == null) {

                                if (statsReporter != null) {
                                    statsReporter.reportDnsFailure(false, "jsonObject == null", requestCost);
                                }

                            } else {
                                // fastjson's getIntValue gives 0 when code is absent, which falls
                                // to the final else branch.
                                int code = jsonObject.getIntValue("code");

                                if (code == 2000) {
                                    // Here result is JSON array text parsed into Domain objects.
                                    // Only this branch sets list and resets errorCount.
                                    String result = jsonObject.getString("result");
                                    List<Domain> domains = JSON.parseArray(result, Domain.class);

                                    if (statsReporter != null) {
                                        statsReporter.reportDnsFailure(true, "success", requestCost);
                                    }

                                    list = domains;
                                    errorCount.set(0);

                                } else if (code == 3001) {
                                    //需要停用sdk,不再请求服务器
                                    CoreDNS.getInstance().setEnableHttpDns(false);

                                    // Codes 3001, 5000 and 5001 disable HTTP DNS directly without
                                    // counting an error.
                                    if (statsReporter != null) {
                                        statsReporter.reportDnsFailure(false, "dns result true but need to close", requestCost);
                                    }

                                } else if (code == 4004) {
                                    // For 4004, result is an object whose timestamp, if positive,
                                    // replaces the stored server clock. This call still returns
                                    // null, and later calls sign with the corrected time.
                                    JSONObject result = jsonObject.getJSONObject("result");

                                    if (result != null) {

                                        // This local shadows the field, hence the this. prefix on
                                        // the assignments below.
                                        long serverTimestamp = result.getLongValue("timestamp");

                                        //代表获得了服务端返回的时间戳，避免客户端时间和服务器时间不同为了兼容这种情况
                                        if (serverTimestamp > 0) {
                                            this.serverTimestamp = serverTimestamp;
                                            this.serverTimestampLocal = System.currentTimeMillis() / 1000;

                                            if (statsReporter != null) {
                                                statsReporter.reportDnsFailure(false, "dns result true but serverTimestamps check fail", requestCost);
                                            }

                                        }
                                    }

                                    DnsLog.log("[WDDnsProvider]=>requestDns()=>get nothing:" + code);

                                } else if (code == 5000) {

                                    //代表dns服务器内部错误
                                    CoreDNS.getInstance().setEnableHttpDns(false);


                                    if (statsReporter != null) {
                                        statsReporter.reportDnsFailure(false, "dns result true but CODE_INTERNAL_ERROR need to close", requestCost);
                                    }

                                    return list;

                                } else if (code == 5001) {

                                    //代表依赖服务出错了，关闭并停止请求，这2种情况需要关闭
                                    CoreDNS.getInstance().setEnableHttpDns(false);

                                    if (statsReporter != null) {
                                        statsReporter.reportDnsFailure(false, "dns result true but CODE_SERVER_DEPENDS_ERROR need to close", requestCost);
                                    }

                                    return list;

                                } else {
                                    // Unknown codes only report and log; errorCount and the
                                    // enabled flag are left unchanged.
                                    if (statsReporter != null) {
                                        statsReporter.reportDnsFailure(false, "dns result true but get code " + code, requestCost);
                                    }

                                    DnsLog.log("[WDDnsProvider]=>requestDns()=>get nothing:" + code);
                                }

                            }

                        } catch (Exception e) {

                            // Only exceptions from handling an already verified reply reach this
                            // catch.
                            increaseErrorCount();
                            if (CoreDNS.getInstance().isDebug()) {
                                e.printStackTrace();
                            }

                            if (statsReporter != null) {
                                statsReporter.reportDnsFailure(false, "error happened:" + e.getMessage(), requestCost);
                            }


                        }
                    } else {
                        // A signature mismatch is reported but does not add to errorCount.
                        DnsLog.log("[WDDnsProvider]=>requestDns()=>check fail");

                        if (statsReporter != null) {
                            statsReporter.reportDnsFailure(false, "responseSign check fail", requestCost);
                        }

                    }

                }
            }
        }

        // list stays null unless the code-2000 branch ran.
        return list;
    }


    /**
     * Adds one to errorCount. At four or more it reports the count and disables HTTP DNS through
     * CoreDNS, and each further failure repeats both steps.
     */
    private void increaseErrorCount() {
        int count = errorCount.incrementAndGet();

        DnsLog.log("[WDDnsProvider]=>increaseErrorCount()=>error count:" + count);


        if (count >= 4) {

            StatsReporter statsReporter = CoreDNS.getInstance().getStatsReporter();
            if (statsReporter != null) {
                statsReporter.reportDnsServerFailCount(count);
            }

            CoreDNS.getInstance().setEnableHttpDns(false);


            DnsLog.log("[WDDnsProvider]=>increaseErrorCount()=>can't connect=>close sdk");

        }

    }


}
