package com.qualator.httpdns.model;

import java.io.Serializable;

/**
 * HttpDns服务器解析的域名所对应的Ip
 */
public class Ip implements Serializable {

    /**
     * 例如192.168.1.2
     */
    public String ip;

}
