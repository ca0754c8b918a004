package kd.bos.flydb.core.interpreter.algox;

import kd.bos.flydb.common.util.JedisClientResource;

/**
 * Maps output ids to cache ids in Redis under the "flydboutputmap:" prefix. No expiry is set here,
 * so entries last until remove is called.
 */
public final class OutputIdMap {
    private OutputIdMap(){;}
    private static final String prefix = "flydboutputmap:";
    public static void put(String id1, String id2){
        try(JedisClientResource resource = JedisClientResource.create()){
            resource.getClient().set(prefix + id1, id2);
        }
    }

    public static String get(String id1){
        try(JedisClientResource resource = JedisClientResource.create()){
            return resource.getClient().get(prefix + id1);
        }
    }

    public static void remove(String id1){
        try(JedisClientResource resource = JedisClientResource.create()){
            resource.getClient().del(prefix + id1);
        }
    }
}
