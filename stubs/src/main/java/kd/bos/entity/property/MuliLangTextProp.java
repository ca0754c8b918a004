// Stands in for the host platform's class kd.bos.entity.property.MuliLangTextProp (only the members flydb calls).
package kd.bos.entity.property;

import java.sql.Types;

/**
 * A multi-language text; the per-locale values live in the language table {@code <main table>_l}. A common
 * (GL) one also keeps a default value in the main table.
 */
public class MuliLangTextProp extends FieldProp {
    private final boolean gl;

    public MuliLangTextProp(String name, String alias, boolean gl) {
        super(name, alias, Types.NVARCHAR);
        this.gl = gl;
    }

    public boolean isGL() {
        return gl;
    }
}
