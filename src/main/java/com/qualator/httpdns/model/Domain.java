package com.qualator.httpdns.model;

import java.io.Serializable;
import java.util.List;

/**
 * DNS解析的域名
 */
public class Domain implements Serializable {

    /**
     * 例如www.baidu.com
     */
    public String host;

    /**
     * 解析得到的Ip集合
     */
    public List<Ip> ips;

    /**
     * ips有效的有效期
     */
    public int ttl;

    /**
     * 记录更新ips集合的时间
     */
    public long lastTime;

    /**
     * sp的类型
     */
    public String sp = "unknown";

}
