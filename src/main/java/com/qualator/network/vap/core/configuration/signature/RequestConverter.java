package com.qualator.network.vap.core.configuration.signature;

import android.content.Context;

import com.jalnelix.vap.android.http.DefaultConverter;

/**
 * The converter init installs, keyed by the signature code. No request signing is named
 * anywhere, so requests go out as built.
 */
public class RequestConverter extends DefaultConverter {
    private final int signatureCode;

    public RequestConverter(Context context, int signatureCode) {
        this.signatureCode = signatureCode;
    }
}
