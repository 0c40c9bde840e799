/*
 * One carrier entry from OrderApi.queryExpressCompanyList. defaultExpress is a String rather than
 * a boolean, and toString prints all four fields.
 */
package com.jalnelix.campus.order.vap.model.response;

import java.io.Serializable;

/**
 * 物流公司信息
 */
public class ExpressCompanyInfo implements Serializable {
    public String defaultExpress;//是否为默认快递
    /**
     * expressCode, expressTypeDesc and expressType match the fields of ReqDeliverOrderBySeller by
     * name and type.
     */
    public int expressCode;//物流公司编码
    public String expressTypeDesc;//物流公司别名
    public int expressType;//派件类型

    @Override
    public String toString() {
        return "ExpressCompanyInfo{" +
                "defaultExpress='" + defaultExpress + '\'' +
                ", expressCode=" + expressCode +
                ", expressTypeDesc='" + expressTypeDesc + '\'' +
                ", expressType=" + expressType +
                '}';
    }
}
