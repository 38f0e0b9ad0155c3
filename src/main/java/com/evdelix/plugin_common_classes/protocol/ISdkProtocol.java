package com.evdelix.plugin_common_classes.protocol;

/**
 * 宿主提供给插件的服务接口
 */
public interface ISdkProtocol {
}
