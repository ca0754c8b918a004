/*
 * Represents a struct type: an upper-cased id plus an ordered list of named, typed fields. The
 * constructor validates its inputs and fills two structures: a map from name to field for lookup,
 * and a list of the names in declaration order. The ordered accessors walk the list and look each
 * name up in the map. Equality, hashing and toString are all derived from these two structures.
 */
package kd.bos.flydb.core.sql.type;

import com.google.common.collect.Iterators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.flydb.core.sql.util.Assertions;

public class TupleDataType implements DataType {
    private String id;
    /**
     * Keyed by the exact field name; getField(String) still matches names while ignoring case, by
     * scanning this map.
     */
    private final Map<String, DataTypeField> fields = new HashMap<>(16);
    /**
     * Fixes the field order; each field's index equals its position here.
     */
    private final List<String> sortedFieldNames = new ArrayList<>(16);

    /**
     * Leaves id null and the field list empty.
     */
    public TupleDataType() {
    }

    public TupleDataType(String id, List<String> fieldNameList, List<DataType> fieldTypeList) {
        // id must be non-null; upper-casing uses the default locale.
        this.id = id.toUpperCase();
        Objects.requireNonNull(fieldNameList, "Param fieldNameList can not be null.");
        Objects.requireNonNull(fieldTypeList, "Param fieldTypeList can not be null.");
        Assertions.requireNonNullItem(fieldNameList, "Param fieldNameList can not contain null item.");
        Assertions.requireNonNullItem(fieldTypeList, "Param fieldTypeList can not contain null item.");
        Assertions.requireNonDuplicateFieldName(fieldNameList);
        if (fieldNameList.size() != fieldTypeList.size()) {
            throw new IllegalArgumentException("Param fieldNameList must be one-to-one mapping to fieldTypeList.");
        }
        // Index i ties the i-th name to the i-th type, so names ["a","b"] with types [INT, STRING]
        // give field a at index 0 and field b at index 1.
        for (int i = 0; i < fieldNameList.size(); i++) {
            String fieldName = fieldNameList.get(i);
            DataTypeField field = new DataTypeFieldImpl(fieldName, i, fieldTypeList.get(i));
            fields.put(fieldName, field);
            sortedFieldNames.add(fieldName);
        }
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public SqlTypeCategory getCategory() {
        return SqlTypeCategory.COMPLEX;
    }

    @Override
    public SqlTypeName getTypeName() {
        return SqlTypeName.STRUCT;
    }

    @Override
    public int precision() {
        return -1;
    }

    @Override
    public int scale() {
        return -1;
    }

    @Override
    public boolean isStruct() {
        return true;
    }

    @Override
    public List<DataTypeField> getFieldList() {
        return sortedFieldNames.stream().map(fields::get).collect(Collectors.toList());
    }

    @Override
    public List<String> getFieldNameList() {
        return new ArrayList<>(sortedFieldNames);
    }

    @Override
    public int getFieldCount() {
        // Counts map entries, which matches the ordered list as long as no two names are equal.
        return fields.size();
    }

    @Override
    public DataTypeField getField(String name) {
        // A linear, case-insensitive scan that returns null when nothing matches; if two names
        // differ only by case, HashMap iteration order decides which field is returned.
        for (Map.Entry<String, DataTypeField> fieldEntry : fields.entrySet()) {
            if (name.equalsIgnoreCase(fieldEntry.getKey())) {
                return fieldEntry.getValue();
            }
        }
        return null;
    }

    @Override
    public DataTypeField getField(int ordinal) {
        // An ordinal outside 0..count-1 throws IndexOutOfBoundsException from the list.
        return getField(sortedFieldNames.get(ordinal));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TupleDataType that = (TupleDataType) o;
        // Fields are compared in order, by name and then by type, so a tuple with the same fields
        // in another order is not equal.
        return com.google.common.base.Objects.equal(id, that.id) && sortedFieldNames.size() == that.sortedFieldNames.size() &&
                com.google.common.base.Objects.equal(sortedFieldNames, that.sortedFieldNames) &&
                Iterators.elementsEqual(sortedFieldNames.stream().map(name -> fields.get(name).getType()).iterator(), that.sortedFieldNames.stream().map(name -> that.fields.get(name).getType()).iterator());
    }

    @Override
    public int hashCode() {
        // Field types are left out, as equal tuples have equal ids and names.
        return com.google.common.base.Objects.hashCode(id, sortedFieldNames);
    }

    @Override
    public String toString() {
        // Gives, for example, "(A:INT,B:STRING)" from each field's name:type text.
        List<String> fieldTexts = getFieldList().stream().map(Object::toString).collect(Collectors.toList());
        return '(' + String.join(",", fieldTexts) + ')';
    }
}
