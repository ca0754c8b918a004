// Stands in for the host platform's display-name type returned by IDataEntityProperty.getDisplayName().
package kd.bos.dataentity.metadata;

import java.io.Serializable;

/**
 * A display name; this stand-in holds one text for every locale.
 */
public class DisplayName implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String value;

    public DisplayName(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }
}
