package kd.bos.flydb.common.metadata;

/**
 * A table listed by the manager: its number (the name used in SQL), its display name and its type.
 */
public class TableEntity {

    private final String number;
    private final String name;
    private final String type;

    /**
     * Fields are final with no setters; values are stored as given, nulls included.
     */
    public TableEntity(String number, String name, String type) {
        this.number = number;
        this.name = name;
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
