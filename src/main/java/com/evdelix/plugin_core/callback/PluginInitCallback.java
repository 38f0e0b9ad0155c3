/*
 * isLoaded becomes true only in onSuccess. After a failure it stays false, so callbacks added
 * later are queued again and wait for another result.
 */
package com.evdelix.plugin_core.callback;

import com.evdelix.core.interfaces.UnionCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 插件加载完成前加入的回调先排队, 加载完成时依次执行, 加载失败时依次收到失败; 之后加入的立即执行
 */
public class PluginInitCallback implements UnionCallBack {

    private final List<UnionCallBack> callBacks = new ArrayList<>();
    private boolean isLoaded;

    public void addUnionCallBack(UnionCallBack callBack) {
        if (isLoaded) {
            // A late callback gets null, not the data passed to the earlier onSuccess.
            callBack.onSuccess(null);
        } else {
            callBacks.add(callBack);
        }
    }

    @Override
    public void onSuccess(Object data) {
        isLoaded = true;
        // isLoaded is set before the loop, so a callback added from inside the loop runs at once.
        // Iterating over a copy keeps the loop valid while the list changes.
        for (UnionCallBack callBack : new ArrayList<>(callBacks)) {
            callBack.onSuccess(data);
        }
        callBacks.clear();
    }

    @Override
    public void onFailure(String msg) {
        for (UnionCallBack callBack : new ArrayList<>(callBacks)) {
            callBack.onFailure(msg);
        }
        callBacks.clear();
    }
}
