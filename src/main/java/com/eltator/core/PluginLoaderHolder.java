package com.eltator.core;

/**
 * Keeps the class loader of the loaded sandbox plugin, so it is created once per downloaded plugin.
 */
public final class PluginLoaderHolder {

    private static volatile PluginLoaderHolder sInstance;
    private volatile ClassLoader pluginClassLoader;

    private PluginLoaderHolder() {
    }

    public static PluginLoaderHolder getInstance() {
        if (sInstance == null) {
            synchronized (PluginLoaderHolder.class) {
                if (sInstance == null) {
                    sInstance = new PluginLoaderHolder();
                }
            }
        }
        return sInstance;
    }

    /**
     * The plugin's class loader, or null before the plugin was loaded.
     */
    public ClassLoader getPluginClassLoader() {
        return pluginClassLoader;
    }

    public void setPluginClassLoader(ClassLoader pluginClassLoader) {
        this.pluginClassLoader = pluginClassLoader;
    }
}
