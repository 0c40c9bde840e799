/*
 * Request body for the custom.queryCustomDetail call, carrying the single buyerId whose details
 * are fetched; toString prints it.
 */
package com.jalnelix.campus.customer.vap.model.request;

import com.jalnelix.vap.android.BaseRequest;

public class ReqQueryCustomDetail extends BaseRequest {
    public String buyerId;

    @Override
    public String toString() {
        return "ReqQueryCustomDetail{" +
                "buyerId='" + buyerId + '\'' +
                '}';
    }
}
