// Part of the stand-in for the host platform's metadata service: the entity types that ORM and XDBConfig answer,
// read once from the plain definition file sample-entities.txt on the class path.
package kd.bos.orm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.metadata.DisplayName;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.SubEntryProp;

public final class EntityDefinitions {
    public static final String RESOURCE = "sample-entities.txt";

    private static volatile EntityDefinitions instance;

    /**
     * Entity types by lowercased full name (entries as owner.entry).
     */
    private final Map<String, DynamicObjectType> types = new HashMap<>();

    /**
     * Shard tables by lowercased main table name, for entities that declare them.
     */
    private final Map<String, List<String>> shards = new HashMap<>();

    private EntityDefinitions() {
    }

    public static EntityDefinitions get() {
        if (instance == null) {
            synchronized (EntityDefinitions.class) {
                if (instance == null) {
                    instance = load();
                }
            }
        }
        return instance;
    }

    /**
     * Null when no entity has that name (case-insensitive).
     */
    public IDataEntityType find(String name) {
        return name == null ? null : types.get(name.toLowerCase(Locale.ENGLISH));
    }

    /**
     * The shard tables of a main table; empty when it is not sharded.
     */
    public List<String> shardTables(String mainTable) {
        List<String> tables = mainTable == null ? null : shards.get(mainTable.toLowerCase(Locale.ENGLISH));
        return tables == null ? Collections.emptyList() : tables;
    }

    private static EntityDefinitions load() {
        InputStream in = EntityDefinitions.class.getClassLoader().getResourceAsStream(RESOURCE);
        if (in == null) {
            throw new IllegalStateException("Entity definitions not found on the class path: " + RESOURCE);
        }
        EntityDefinitions definitions = new EntityDefinitions();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            DynamicObjectType current = null;
            String line;
            int number = 0;
            while ((line = reader.readLine()) != null) {
                number++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                try {
                    current = definitions.readLine(line, current);
                } catch (RuntimeException e) {
                    throw new IllegalStateException(RESOURCE + " line " + number + ": " + e.getMessage(), e);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return definitions;
    }

    private DynamicObjectType readLine(String line, DynamicObjectType current) {
        String display = null;
        int bar = line.indexOf('|');
        if (bar >= 0) {
            display = line.substring(bar + 1).trim();
            line = line.substring(0, bar).trim();
        }
        String[] words = line.split("\\s+");
        if ("entity".equals(words[0])) {
            return readEntity(words);
        }
        if (current == null) {
            throw new IllegalArgumentException("property before any entity");
        }
        Map<String, String> options = new HashMap<>();
        Integer dbType = null;
        for (int i = 3; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            if (eq > 0) {
                options.put(words[i].substring(0, eq), words[i].substring(eq + 1));
            } else if (Character.isUpperCase(words[i].charAt(0))) {
                dbType = typeCode(words[i]);
            } else {
                options.put(words[i], "true");
            }
        }
        String kind = words[0];
        String name = words[1];
        String column = words[2];
        DynamicProperty property;
        switch (kind) {
            case "simple":
                DynamicSimpleProperty simple = new DynamicSimpleProperty(name, column, require(dbType, kind));
                if (options.containsKey("pk")) {
                    current.setPrimaryKey(simple);
                }
                property = simple;
                break;
            case "field":
                property = new FieldProp(name, column, require(dbType, kind));
                break;
            case "mulilang":
                property = new MuliLangTextProp(name, column, options.containsKey("gl"));
                break;
            case "basedata":
                property = new BasedataProp(name, column, require(dbType, kind), option(options, "ref"), option(options, "id"));
                break;
            case "mulbasedata":
                int idType = require(dbType, kind);
                String idColumn = option(options, "id");
                property = new MulBasedataProp(name, column, idType, option(options, "ref"),
                        new DynamicSimpleProperty(idColumn, idColumn, idType));
                break;
            case "flex":
                property = new FlexProp(name, column, require(dbType, kind), option(options, "id"));
                break;
            case "itemclass":
                property = new ItemClassProp(name, column, require(dbType, kind), option(options, "id"));
                break;
            case "itemclasstype":
                property = new ItemClassTypeProp(name, column, require(dbType, kind));
                break;
            case "geopoint":
                property = new GeoPointProp(name, column, require(dbType, kind));
                break;
            case "locale":
                property = new DynamicLocaleProperty(name, column);
                break;
            default:
                throw new IllegalArgumentException("unknown property kind " + kind);
        }
        property.setTableGroup(options.get("group"));
        if (display != null && !display.isEmpty()) {
            property.setDisplayName(new DisplayName(display));
        }
        current.addProperty(property);
        return current;
    }

    private DynamicObjectType readEntity(String[] words) {
        if (words.length < 5) {
            throw new IllegalArgumentException("entity <name> <main|bill|entry> <table> <route> [shards]");
        }
        String fullName = words[1];
        String table = words[3];
        String route = words[4];
        int dot = fullName.lastIndexOf('.');
        DynamicObjectType type;
        if ("entry".equals(words[2])) {
            if (dot < 0) {
                throw new IllegalArgumentException("an entry is named <owner>.<entry>: " + fullName);
            }
            DynamicObjectType owner = types.get(fullName.substring(0, dot).toLowerCase(Locale.ENGLISH));
            if (owner == null) {
                throw new IllegalArgumentException("entry before its owner: " + fullName);
            }
            String shortName = fullName.substring(dot + 1);
            type = new EntryType(shortName, table, route, owner);
            owner.addProperty(owner instanceof EntryType
                    ? new SubEntryProp(shortName, table, type) : new EntryProp(shortName, table, type));
        } else if ("bill".equals(words[2])) {
            type = new BillEntityType(fullName, table, route);
        } else if ("main".equals(words[2])) {
            type = new DynamicObjectType(fullName, table, route, null);
        } else {
            throw new IllegalArgumentException("unknown entity class " + words[2]);
        }
        if (words.length > 5) {
            shards.put(table.toLowerCase(Locale.ENGLISH), Collections.unmodifiableList(Arrays.asList(words[5].split(","))));
        }
        types.put(fullName.toLowerCase(Locale.ENGLISH), type);
        return type;
    }

    private static int require(Integer dbType, String kind) {
        if (dbType == null) {
            throw new IllegalArgumentException(kind + " needs a java.sql.Types name");
        }
        return dbType;
    }

    private static String option(Map<String, String> options, String key) {
        String value = options.get(key);
        if (value == null) {
            throw new IllegalArgumentException("missing " + key + "=");
        }
        return value;
    }

    private static int typeCode(String typeName) {
        try {
            Field field = Types.class.getField(typeName);
            return field.getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("unknown java.sql.Types name " + typeName);
        }
    }
}
