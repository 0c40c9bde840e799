/*
 * Holds the extra home shortcuts that NotificationUtils.getShortcutsConfig reads, each a
 * ShortCutBean.
 */
package com.jalnelix.campus.home.utils;

import com.jalnelix.campus.home.model.ShortCutBean;

import java.io.Serializable;
import java.util.List;

/**
 * 配置中心下发的首页快捷入口（key home_shortcuts），排在固定入口之后。
 */
public class HomeShortcutsConfig implements Serializable {
    public List<ShortCutBean> shortcutList;
}
