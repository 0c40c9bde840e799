package com.koudai.jsbridge;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the maker's page-bridge plugin registry (its library can't be had here): plugin
 * classes by the name pages call them under (register("Menu", Menu.class) lets a page call
 * Menu.showHelp(params, callback)).
 */
public class PluginRegistry {
    private static final PluginRegistry INSTANCE = new PluginRegistry();
    private final Map<String, Class<? extends IInject>> plugins = new LinkedHashMap<>();

    public static PluginRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String name, Class<? extends IInject> plugin) {
        plugins.put(name, plugin);
    }

    /** A copy of the registered plugins, by name. */
    public synchronized Map<String, Class<? extends IInject>> plugins() {
        return new LinkedHashMap<>(plugins);
    }
}
