/*
 * The connection states that NetworkUtil.getNetworkType returns for the active network.
 */
package com.welvoza.thinking.enums;

/**
 * 网络类型
 */
public enum NetworkType {
    NETWORK_WIFI,
    NETWORK_MOBILE,
    NETWORK_UNKNOWN, // 其他已连接的网络
    NETWORK_NO
}
