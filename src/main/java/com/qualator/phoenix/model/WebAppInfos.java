package com.qualator.phoenix.model;

import java.util.List;

/**
 * Config "hybridInfo": the web apps to keep (online) and to remove (offline).
 */
public class WebAppInfos {
    public List<WebAppItem> online;
    public List<WebAppItem> offline;
}
