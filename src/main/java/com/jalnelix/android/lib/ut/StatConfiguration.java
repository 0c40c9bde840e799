package com.jalnelix.android.lib.ut;

import android.app.Application;

/**
 * What the analytics recorder needs: the application, its app key and the collector URL (the
 * string setting wdut_collector_url; empty sends nothing).
 */
public class StatConfiguration {
    final Application application;
    final String appKey;
    String collectorUrl;

    private StatConfiguration(Builder builder) {
        application = builder.application;
        appKey = builder.appKey;
        collectorUrl = application.getString(R.string.wdut_collector_url);
    }

    public Application getApplication() {
        return application;
    }

    public static class Builder {
        private final Application application;
        private String appKey;

        public Builder(Application application) {
            this.application = application;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public StatConfiguration build() {
            return new StatConfiguration(this);
        }
    }
}
