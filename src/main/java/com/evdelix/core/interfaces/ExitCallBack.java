/*
 * Lets the exit dialog report which of its two choices was picked, one method per choice.
 */
package com.evdelix.core.interfaces;

/**
 * 退出游戏对话框的回调
 */
public interface ExitCallBack {

    void onContinueGame();

    void onExitGame();
}
