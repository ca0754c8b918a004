/*
 * Maps output ids to cache ids in Redis under keys prefixed with "flydboutputmap:". Each call
 * opens its own client resource and closes it through try-with-resources. set is called with no
 * expiry argument, and the shown code calls remove from LocalDiskCursor.close.
 */
package kd.bos.flydb.core.interpreter.algox;

import kd.bos.flydb.common.util.JedisClientResource;

public final class OutputIdMap {
    private OutputIdMap(){}
    private static final String prefix = "flydboutputmap:";
    public static void put(String outputId, String cacheId){
        try(JedisClientResource resource = JedisClientResource.create()){
            resource.getClient().set(prefix + outputId, cacheId);
        }
    }

    public static String get(String outputId){
        try(JedisClientResource resource = JedisClientResource.create()){
            // Returns null when no mapping exists, which LocalDiskCursor treats as an expired
            // result.
            return resource.getClient().get(prefix + outputId);
        }
    }

    public static void remove(String outputId){
        try(JedisClientResource resource = JedisClientResource.create()){
            resource.getClient().del(prefix + outputId);
        }
    }
}
