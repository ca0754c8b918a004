/*
 * Serializable description of a form that reports whether it is a bill form. dummyFormAttribute
 * returns an anonymous instance whose answer is always false.
 */
package kd.bos.flydb.core.schema;

import java.io.Serializable;

public interface FormAttribute extends Serializable {

    boolean isBillForm();

    static FormAttribute dummyFormAttribute() {
        return new FormAttribute() {

            private static final long serialVersionUID = 6065789886150219514L;

            @Override
            public boolean isBillForm() {
                return false;
            }
        };
    }

}
