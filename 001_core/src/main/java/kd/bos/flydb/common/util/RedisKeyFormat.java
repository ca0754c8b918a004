package kd.bos.flydb.common.util;

import java.nio.charset.StandardCharsets;

public final class RedisKeyFormat {

    private RedisKeyFormat() {
    }

    /**
     * "prefix:id", distinct for distinct pairs as long as the prefix holds no ':'.
     */
    public static String getStringKey(String prefix, String id) {
        return prefix + ':' + id;
    }

    public static byte[] getKey(String className, String id) {
        // The UTF-8 bytes of the string key, so both forms address the same Redis entry.
        return getStringKey(className, id).getBytes(StandardCharsets.UTF_8);
    }
}
