/*
 * Carries either a result of type T or a failure message; Session's printing implements it for
 * login results.
 */
package com.evdelix.core.interfaces;

/**
 * 插件与宿主之间的通用回调
 */
public interface UnionCallBack<T> {

    void onSuccess(T data);

    void onFailure(String msg);
}
