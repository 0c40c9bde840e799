/*
 * Process-wide singleton that hands out Api annotation instances built at runtime, reusing one
 * instance per combination of scope, name, version and auth flag. It also holds a single
 * ApiListener supplied by the caller.
 */
package com.jalnelix.vap.android;

import java.lang.annotation.Annotation;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ApiRegistry {
    private final Set<AppId> appIds = new HashSet<>();
    private final Set<Api> apis = new HashSet<>();

    private ApiListener listener;

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built registry to
     * other threads.
     */
    private static volatile ApiRegistry instance;

    private ApiRegistry() {
    }

    public static ApiRegistry getInstance() {
        if (instance == null) {
            synchronized (ApiRegistry.class) {
                if (instance == null) {
                    instance = new ApiRegistry();
                }
            }
        }
        return instance;
    }

    public ApiListener getListener() {
        return listener;
    }

    public void setListener(ApiListener listener) {
        this.listener = listener;
    }


    /**
     * Synchronized so the scan and the add happen together and two threads cannot both create the
     * same Api. An empty scope, name or version throws ApiException -120001, -120002 or -120003.
     */
    public synchronized Api obtainApi(
            final String apiScope,
            final String apiName,
            final String apiVersion,
            final boolean auth) {
        if (Utils.isEmpty(apiScope)) {
            throw new ApiException(-120001, "apiScope == null");
        }
        if (Utils.isEmpty(apiName)) {
            throw new ApiException(-120002, "apiName == null");
        }
        if (Utils.isEmpty(apiVersion)) {
            throw new ApiException(-120003, "apiVersion == null");
        }
        // Reuse comes from this field-by-field scan, not from the set, since the anonymous
        // instances keep identity equality. Equal arguments return the same object; a different
        // auth flag creates another.
        Iterator<Api> iterator = apis.iterator();
        while (iterator.hasNext()) {
            Api temp = iterator.next();
            if (temp.scope().equals(apiScope) &&
                    temp.name().equals(apiName) &&
                    temp.version().equals(apiVersion) &&
                    temp.auth() == auth) {
                return temp;
            }
        }
        Api api = new Api() {
            @Override
            public Class<? extends Annotation> annotationType() {
                return Api.class;
            }

            @Override
            public boolean auth() {
                return auth;
            }

            @Override
            public String scope() {
                return apiScope;
            }

            @Override
            public String name() {
                return apiName;
            }

            @Override
            public String version() {
                return apiVersion;
            }

            @Override
            public int timeout() {
                // Every Api created here reports a timeout of 10000, which VapClient passes on to
                // buildRequest.
                return 10000;
            }
        };
        apis.add(api);
        return api;
    }

}
