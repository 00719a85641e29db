package com.welvoza.thinking.broadcast;

import com.welvoza.thinking.enums.NetworkType;

/**
 * Describe: 网络状态的观察者
 */
public interface NetStateChangeObserver {

    /**
     * 网络已连接，networkType为当前的网络类型，详情看NetworkType类
     */
    void onNetConnected(NetworkType networkType);

    /**
     * 当前没有网络
     */
    void onNetDisconnected();
}
