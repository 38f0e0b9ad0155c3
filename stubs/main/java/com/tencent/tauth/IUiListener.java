// Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener (the answer of a QQ sign-in or
// query), written from its callers in this app.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
