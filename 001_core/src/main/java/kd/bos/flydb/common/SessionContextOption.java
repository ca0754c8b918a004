/*
 * Per-session facts about the client, found by key through Options.getOption. None can be changed
 * with SET, because ServerConfig.getUpdateOnSessionOptions lists only ServerOption values.
 */
package kd.bos.flydb.common;

import kd.bos.flydb.common.config.Option;

/**
 * What a session knows of its client, written when the session opens.
 */
public enum SessionContextOption implements Option {

    /**
     * With a null default an unset option gives null from getString and "" from getAsString, while
     * getLong or getInt throw NumberFormatException.
     */
    Schema("flydb.session.schema", null, String.class, "Current schema"),
    UserId("flydb.session.userId", null, Long.class, "User id"),
    AccountId("flydb.session.accountId", null, String.class, "Account id"),
    TenantId("flydb.session.tenantId", null, String.class, "Tenant id"),
    Username("flydb.session.username", null, String.class, "User name"),
    Database("flydb.session.database", null, String.class, "Database"),
    /**
     * The only constant here with a default, so an unset language reads as zh_CN.
     */
    LanguageEnv("flydb.session.languageEnv", "zh_CN", String.class, "Language of multi-language text");

    private final String key;
    private final String defaultValue;
    private final Class<?> type;
    private final String desc;

    SessionContextOption(String key, String defaultValue, Class<?> type, String desc) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.type = type;
        this.desc = desc;
    }

    @Override
    public String key() {
        return key;
    }

    @Override
    public String desc() {
        return desc;
    }

    @Override
    public String defaultValue() {
        return defaultValue;
    }

    @Override
    public Class<?> type() {
        return type;
    }
}
