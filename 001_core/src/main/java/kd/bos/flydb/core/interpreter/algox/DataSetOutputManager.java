/*
 * Tracks result ids together with the epoch-millisecond time at which each one expires, keeping
 * them in a RedisMap held in one static field. register and unregister add and drop an id, and
 * listExpiredKeys walks every stored id and returns the ones whose expiry time has been reached.
 */
package kd.bos.flydb.core.interpreter.algox;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.flydb.common.util.RedisMap;

public class DataSetOutputManager {
    private final static RedisMap storage = new RedisMap(DataSetOutputManager.class.getName(), "DataSetOutputManager");
    public static void register(String id, long expiredTime){
        storage.put(id, String.valueOf(expiredTime));
    }
    public static void unregister(String id){
        storage.remove(id);
    }
    public static List<String> listExpiredKeys(){
        Set<String> keys = storage.keys();
        List<String> expiredList = new ArrayList<>(keys.size());
        for(String key: keys){
            long current = System.currentTimeMillis();
            String value = storage.get(key);
            // A key unregistered since the key set was read has no value left.
            if(value == null){
                continue;
            }
            long time = Long.parseLong(value);
            // Expiry is inclusive, and the clock is read again for each key: an id stored as
            // "5000" counts as expired once the clock reads 5000.
            if(current >= time){
                expiredList.add(key);
            }
        }
        return expiredList;
    }
}
