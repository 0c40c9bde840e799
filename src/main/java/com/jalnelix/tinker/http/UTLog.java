package com.jalnelix.tinker.http;

import java.io.Serializable;
import java.util.Map;

public class UTLog implements Serializable {

    public static final String SPLIT_PROPERTY_STR = "\u0001";

    public int event_id;
    public String local_timestamp = "";
    public String access = "";
    public String access_subtype = "";
    public String arg1 = "";
    public String arg2 = "";
    public String arg3 = "";
    public String args = "";
    public String buyer_id = "";
    public String client_ip = "";
    public String page = "";
    public String phone_number = "";
    public String reserve1 = "";
    public String reserve2 = "";
    public String reserve3 = "";
    public String reserve4 = "";
    public String reserve5 = "";
    public String reserves = "";
    public String seq = "";
    public String server_timestamp = "";
    public String session_id = "";

    /**
     * 获取以分隔符拼接后的日志值
     *
     * @return string
     */
    public String getFormattedLog() {
        Map<String, String> deviceInfo = DeviceInfo.getInfo();

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder
                .append(deviceInfo.get("protocol_version")).append(SPLIT_PROPERTY_STR) //protocol_version
                .append(client_ip).append(SPLIT_PROPERTY_STR) //client_ip
                .append(deviceInfo.get("imei")).append(SPLIT_PROPERTY_STR) //imei
                .append(deviceInfo.get("imsi")).append(SPLIT_PROPERTY_STR) //imsi
                .append(deviceInfo.get("brand")).append(SPLIT_PROPERTY_STR) //brand
                .append(deviceInfo.get("cpu")).append(SPLIT_PROPERTY_STR) //cpu
                .append(deviceInfo.get("device_id")).append(SPLIT_PROPERTY_STR) //device_id
                .append(deviceInfo.get("device_model")).append(SPLIT_PROPERTY_STR) //device_model
                .append(deviceInfo.get("resolution")).append(SPLIT_PROPERTY_STR) //resolution
                .append(deviceInfo.get("carrier")).append(SPLIT_PROPERTY_STR) //carrier
                .append(access).append(SPLIT_PROPERTY_STR) //access
                .append(access_subtype).append(SPLIT_PROPERTY_STR) // access_subtype
                .append(deviceInfo.get("channel")).append(SPLIT_PROPERTY_STR) //channel
                .append(deviceInfo.get("app_key")).append(SPLIT_PROPERTY_STR)  //app_key
                .append(deviceInfo.get("app_version")).append(SPLIT_PROPERTY_STR) //app_version
                .append(phone_number).append(SPLIT_PROPERTY_STR)  //phone_number
                .append(deviceInfo.get("language")).append(SPLIT_PROPERTY_STR)  //language
                .append(deviceInfo.get("os")).append(SPLIT_PROPERTY_STR)  //os
                .append(deviceInfo.get("os_version")).append(SPLIT_PROPERTY_STR)  //os_version
                .append(deviceInfo.get("sdk_type")).append(SPLIT_PROPERTY_STR) //sdk_type
                .append(deviceInfo.get("sdk_version")).append(SPLIT_PROPERTY_STR) //sdk_version
                .append(session_id).append(SPLIT_PROPERTY_STR) //session_id
                .append(reserve1).append(SPLIT_PROPERTY_STR) //reserve1
                .append(reserve2).append(SPLIT_PROPERTY_STR) //reserve2
                .append(reserve3).append(SPLIT_PROPERTY_STR) //reserve3
                .append(reserve4).append(SPLIT_PROPERTY_STR) //reserve4
                .append(reserve5).append(SPLIT_PROPERTY_STR) //reserve5
                .append(reserves).append(SPLIT_PROPERTY_STR) //reserves
                .append(local_timestamp).append(SPLIT_PROPERTY_STR) //local_timestamp
                .append(seq).append(SPLIT_PROPERTY_STR) //seq
                .append(server_timestamp).append(SPLIT_PROPERTY_STR) //server_timestamp
                .append(deviceInfo.get("cuid")).append(SPLIT_PROPERTY_STR) //cuid
                .append(deviceInfo.get("suid")).append(SPLIT_PROPERTY_STR) //suid
                .append(buyer_id).append(SPLIT_PROPERTY_STR) //buyer_id
                .append(page).append(SPLIT_PROPERTY_STR) //page
                .append(event_id).append(SPLIT_PROPERTY_STR) //event_id
                .append(arg1).append(SPLIT_PROPERTY_STR) //arg1
                .append(arg2).append(SPLIT_PROPERTY_STR) //arg2
                .append(arg3).append(SPLIT_PROPERTY_STR) //arg3
                .append(args);                                    //args

        return stringBuilder.toString().replaceAll("[\n\r]", "");

    }


}
