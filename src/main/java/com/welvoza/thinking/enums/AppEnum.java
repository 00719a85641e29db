package com.welvoza.thinking.enums;

/**
 * 应用配置; the account ids are placeholders for the maker's own settings
 */
public enum AppEnum {
    BUGLY_LOG_APP_ID("placeholder-bugly-app-id"),
    WX_AUTH_APP_ID("wx_placeholder_app_id"),
    WX_MINI_USERNAME("gh_placeholder"),
    WX_IS_NOT_INSTALL("微信未安装");

    private final String msg;

    AppEnum(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
