/*
 * Sets up HTTP DNS on an OkHttpClient builder from a Triple of builder, HttpDns and Boolean flag;
 * TaskRunner.execute picks the branch, with status 1 giving onSuccess.
 */
package com.qualator.network.vap.task.config;

import com.qualator.network.vap.core.configuration.dns.HttpDns;
import com.qualator.network.vap.core.configuration.dns.HttpDnsResolver;
import com.qualator.network.vap.interceptor.HttpDnsInterceptor;
import com.qualator.network.vap.interceptor.HttpDnsMonitorInterceptor;
import com.qualator.network.vap.task.TaskRunner;
import com.qualator.network.vap.util.Triple;

import okhttp3.OkHttpClient;

public class InterceptorConfigurator extends
        TaskRunner<Triple<OkHttpClient.Builder, HttpDns, Boolean>> {

    @Override
    public void onSuccess(Triple<OkHttpClient.Builder, HttpDns, Boolean> param) {
        // Each part must be non-null, else an IllegalArgumentException naming it is thrown before
        // the builder changes.
        if (param == null) {
            throw new IllegalArgumentException("param == null");
        }

        if (param.first() == null) {
            throw new IllegalArgumentException("builder == null");
        }

        if (param.second() == null) {
            throw new IllegalArgumentException("httpDns == null");
        }

        if (param.third() == null) {
            throw new IllegalArgumentException("provided == null");
        }

        // Adds one HttpDnsInterceptor built from the HttpDns and the flag.
        param.first().addInterceptor(new HttpDnsInterceptor(param.second(), param.third()));
    }

    @Override
    public void onFailure(Triple<OkHttpClient.Builder, HttpDns, Boolean> param) {
        // The same four checks run here, so the flag is required even though this path never uses
        // it.
        if (param == null) {
            throw new IllegalArgumentException("param == null");
        }

        if (param.first() == null) {
            throw new IllegalArgumentException("builder == null");
        }

        if (param.second() == null) {
            throw new IllegalArgumentException("httpDns == null");
        }

        if (param.third() == null) {
            throw new IllegalArgumentException("provided == null");
        }

        param.first().addInterceptor(new HttpDnsMonitorInterceptor());
        // Adds a monitor interceptor and routes the builder's DNS lookups through a resolver
        // backed by the HttpDns.
        param.first().dns(new HttpDnsResolver(param.second()));
    }
}
