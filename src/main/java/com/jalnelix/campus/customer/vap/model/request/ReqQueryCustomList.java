/*
 * Request body for the customer list query: customQueryType holds the query type, and the paging
 * values are sent as strings.
 */
package com.jalnelix.campus.customer.vap.model.request;

import com.jalnelix.vap.android.BaseRequest;

/**
 * 查询顾客列表请求参数
 */
public class ReqQueryCustomList extends BaseRequest {
    public String customQueryType;
    /**
     * Page number and size are kept as text, so callers convert numbers before setting them.
     */
    public String page;
    public String pageSize;

    @Override
    public String toString() {
        return "ReqCustomerList{" +
                "customQueryType='" + customQueryType + '\'' +
                ", page=" + page +
                ", pageSize=" + pageSize +
                '}';
    }
}
