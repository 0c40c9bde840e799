/*
 * Reports a shop application's state as a numeric applyCode with a text desc; toString prints the
 * code first, then the description in quotes.
 */
package com.jalnelix.campus.shop.vap.model.response;

import java.io.Serializable;

public class GetApplyStatusResponse implements Serializable {
    public String desc;
    public int applyCode;

    @Override
    public String toString() {
        return "GetApplyStatusResponse{" +
                "applyCode=" + applyCode +
                ", desc='" + desc + '\'' +
                '}';
    }
}
