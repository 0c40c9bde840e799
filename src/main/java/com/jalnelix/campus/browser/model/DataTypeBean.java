/*
 * A Serializable holder for three public strings: a statistics name, a statistics URL and a
 * description. It has only a no-argument constructor, a constructor that fills all three strings,
 * and a labelled toString.
 */
package com.jalnelix.campus.browser.model;

import java.io.Serializable;

/**
 * 统计用的数据包装类
 */
public class DataTypeBean implements Serializable {

    public String dataStatisticsUrl;

    public String dataStatisticsName;

    public String dataUTDes;

    public DataTypeBean() {

    }

    /**
     * The arguments come in the order name, url, description, which differs from the order the
     * fields are declared.
     */
    public DataTypeBean(String name, String url, String dataUTDes) {
        this.dataStatisticsName = name;
        this.dataStatisticsUrl = url;
        this.dataUTDes = dataUTDes;
    }

    @Override
    public String toString() {
        return "DataTypeBean{" +
                "typeNmae:" + dataStatisticsName +
                ", jumpUrl:" + dataStatisticsUrl +
                ", dataUTDes" + dataUTDes +
                "}";
    }
}
