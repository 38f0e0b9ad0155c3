/*
 * Wraps the class loader built for one plugin apk, in a public and mutable field.
 */
package com.evdelix.dynamicload.internal;

import dalvik.system.DexClassLoader;

/**
 * 已加载的插件
 */
public class DLPluginPackage {

    public DexClassLoader classLoader;

    public DLPluginPackage(DexClassLoader loader) {
        this.classLoader = loader;
    }
}
