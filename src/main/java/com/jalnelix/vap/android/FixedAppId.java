/*
 * Runtime implementation of the AppId annotation returning a fixed value, which VapClient.request
 * uses as the host path segment.
 */
package com.jalnelix.vap.android;

import java.lang.annotation.Annotation;

class FixedAppId implements AppId {
    final ApiRegistry outer;
    final String appId;

    FixedAppId(ApiRegistry outer, String appId) {
        this.outer = outer;
        this.appId = appId;
    }


    @Override
    public Class<? extends Annotation> annotationType() {
        return AppId.class;
    }

    @Override
    public String value() {
        return appId;
    }
}
