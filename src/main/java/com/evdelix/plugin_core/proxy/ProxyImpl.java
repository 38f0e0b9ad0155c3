package com.evdelix.plugin_core.proxy;

import com.evdelix.plugin_common_classes.protocol.ISdkProtocol;

/**
 * 注册给插件的宿主服务实现
 */
public class ProxyImpl implements ISdkProtocol {
}
