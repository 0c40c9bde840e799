package com.jalnelix.vap.android.report;

import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.jalnelix.vap.android.stat.StatRecord;

/**
 * Turns one finished call into a StatRecord.
 */
public class Reports {
    public static StatRecord create(Object config, VapException response, Status status, boolean error) {
        StatRecord record = StatRecord.create().setSource("vap").setError(error).setSuccess(!error);
        if (response != null) {
            record.setHttpCode(response.getCode()).setTraceId(response.getHeader("x-trace-id"));
            if (response.getRequest() != null) record.setUrl(response.getRequest().getUrl());
        }
        if (status != null) {
            record.setErrorCode(status.getCode()).setErrorMessage(status.getMessage());
        }
        return record;
    }
}
