/*
 * Loads entity types through ORM from a list of name parts and caches them by their dot-joined
 * name. Each thread gets its own provider and its own plain HashMap, so threads do not share cache
 * entries. One part is loaded as is. Two to four parts load the parent from every part but the
 * last, then treat the last part as a property of that parent. A multi-basedata property resolves
 * to its referenced base entity; any other part name is loaded by the full dotted name.
 */
package kd.bos.flydb.core.schema.cosmic;

import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.orm.ORM;

public class IDataEntityTypeProvider {
    private static final ThreadLocal<IDataEntityTypeProvider> PROVIDER_THREAD_LOCAL = ThreadLocal.withInitial(new Supplier<IDataEntityTypeProvider>() {
        @Override
        public IDataEntityTypeProvider get() {
            return new IDataEntityTypeProvider();
        }
    });

    private final HashMap<String, IDataEntityType> cache = new HashMap<>();

    public static IDataEntityTypeProvider get(){
        return PROVIDER_THREAD_LOCAL.get();
    }

    public IDataEntityType load(List<String> names){
        String fullyKey = String.join(".", names);
        IDataEntityType result = cache.get(fullyKey);
        if(result != null) return result;
        // The size limit is checked only on a cache miss, so a name that is already cached is
        // never rejected here.
        if(names.size() > 4){
            throw Exceptions.of(ErrorCode.UnsupportedTableName, String.join(".", names));
        }
        if(names.size() == 1){
            result =  ORM.create().getDataEntityType(names.get(0));
            cache.put(names.get(0), result);
            return result;
        }
        // For example, ["bill","entry"] gives "bill" as the parent key and "entry" as the property
        // looked up on it.
        String subKey = String.join(".", names.subList(0, names.size() - 1));

        IDataEntityType entityType = ORM.create().getDataEntityType(subKey);
        // The parent is cached under its own key, so a later load of just ["bill"] hits the cache.
        cache.put(subKey, entityType);

        // 表体
        IDataEntityProperty property = entityType.getProperties().get(names.get(names.size() - 1));
        if(property instanceof MulBasedataProp){
            MulBasedataProp mulBasedataProp = (MulBasedataProp) property;
            result =  ORM.create().getDataEntityType(mulBasedataProp.getBaseEntityId());
        }else{
            result = ORM.create().getDataEntityType(fullyKey);
        }
        // A multi-basedata result is cached under the child path, not under the base entity's id.
        cache.put(fullyKey, result);
        return result;
    }
}
