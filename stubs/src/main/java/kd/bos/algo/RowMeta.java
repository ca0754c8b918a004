// Stands in for the host platform's class kd.bos.algo.RowMeta (the ordered columns of a row).
package kd.bos.algo;

import java.io.Serializable;

public class RowMeta implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields.clone();
    }

    public RowMeta(String[] names, DataType[] types) {
        if (names.length != types.length) {
            throw new IllegalArgumentException("names and types differ in length: " + names.length + " != " + types.length);
        }
        fields = new Field[names.length];
        for (int i = 0; i < names.length; i++) {
            fields[i] = new Field(names[i], types[i]);
        }
    }

    public Field getField(int index) {
        return fields[index];
    }

    public String getFieldName(int index) {
        return fields[index].getName();
    }

    public String[] getFieldNames() {
        String[] names = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            names[i] = fields[i].getName();
        }
        return names;
    }

    public int getFieldCount() {
        return fields.length;
    }

    public DataType[] getDataTypes() {
        DataType[] types = new DataType[fields.length];
        for (int i = 0; i < fields.length; i++) {
            types[i] = fields[i].getDataType();
        }
        return types;
    }

    /**
     * The position of the named field: an exact match first, then one ignoring case (databases
     * may report labels in upper case). Throws if there is none.
     */
    public int getFieldIndex(String name) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equals(name)) {
                return i;
            }
        }
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + String.join(",", getFieldNames()));
    }
}
