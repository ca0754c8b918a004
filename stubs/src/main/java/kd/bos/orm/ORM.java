// Stands in for the host platform's class kd.bos.orm.ORM (only the members flydb calls).
package kd.bos.orm;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

/**
 * Entity metadata (from the entity definitions) and simple queries of an entity's main table.
 */
public class ORM {
    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    public static ORM create() {
        return new ORM();
    }

    /**
     * The type of an entity, or of an entry given as owner.entry (owner.entry.subentry).
     *
     * @throws IllegalArgumentException when no entity has that name
     */
    public IDataEntityType getDataEntityType(String name) {
        IDataEntityType type = EntityDefinitions.get().find(name);
        if (type == null) {
            throw new IllegalArgumentException("Entity type not found: " + name);
        }
        return type;
    }

    /**
     * Reads the given comma-separated properties of the rows that match every filter. Each filter is an
     * expression over property names with ? parameters, e.g. "id=?". The result's columns are named after the
     * properties. Only properties stored in the entity's main table can be read.
     */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        IDataEntityType type = getDataEntityType(entityName);
        StringBuilder sql = new StringBuilder("SELECT ");
        String[] fields = selectFields.split(",");
        for (int i = 0; i < fields.length; i++) {
            String field = fields[i].trim();
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(column(type, field)).append(" AS \"").append(field).append('"');
        }
        sql.append(" FROM ").append(type.getAlias());
        List<Object> params = new ArrayList<>();
        if (filters != null && filters.length > 0) {
            sql.append(" WHERE ");
            for (int i = 0; i < filters.length; i++) {
                if (i > 0) {
                    sql.append(" AND ");
                }
                sql.append('(').append(toColumns(type, filters[i].getExpression())).append(')');
                for (Object param : filters[i].getParams()) {
                    params.add(param);
                }
            }
        }
        return DB.queryDataSet(algoKey, DBRoute.of(type.getDBRouteKey()), sql.toString(), params.toArray());
    }

    /**
     * Replaces the property names in an expression by their columns; other words (keywords) stay.
     */
    private static String toColumns(IDataEntityType type, String expression) {
        Matcher matcher = IDENTIFIER.matcher(expression);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            IDataEntityProperty property = type.getProperties().get(matcher.group());
            matcher.appendReplacement(out, property == null ? matcher.group() : column(type, matcher.group()));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static String column(IDataEntityType type, String propertyName) {
        IDataEntityProperty property = type.getProperties().get(propertyName);
        if (property == null) {
            throw new IllegalArgumentException("Entity " + type.getName() + " has no property " + propertyName);
        }
        if (property.getAlias() == null || property.getAlias().isEmpty()
                || (property.getTableGroup() != null && !property.getTableGroup().isEmpty())) {
            throw new IllegalArgumentException("Property " + propertyName + " is not a column of " + type.getAlias());
        }
        return property.getAlias();
    }
}
