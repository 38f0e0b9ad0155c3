package com.evdelix.plugin_core.callback;

/**
 * 实名认证结果回调
 */
public interface RealNameCallback {
}
