/*
 * Holds a struct field's name, its position within the struct and its type, as built by
 * TupleDataType.
 */
package kd.bos.flydb.core.sql.type;

public class DataTypeFieldImpl implements DataTypeField {
    private String name;
    private int index;
    private DataType dataType;

    public DataTypeFieldImpl() {
    }

    public DataTypeFieldImpl(String name, int index, DataType dataType) {
        this.name = name;
        this.index = index;
        this.dataType = dataType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public DataType getType() {
        return dataType;
    }

    /**
     * Yields name:type, for example "A:INT" for a field A of the shared INT type.
     */
    @Override
    public String toString() {
        return name + ':' + dataType;
    }
}
