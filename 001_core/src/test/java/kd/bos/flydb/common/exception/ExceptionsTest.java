/*
 * Checks that Exceptions.of fills an error code's message template from the arguments given,
 * however many there are, and that the resulting CoreException carries the code's vendor code.
 */
package kd.bos.flydb.common.exception;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

public class ExceptionsTest {

    @Test
    public void theTemplateFitsTheArgumentCount() {
        assertEquals("Unsupported feature: CROSS JOIN",
                Exceptions.of(ErrorCode.UnsupportedFeature, "CROSS JOIN").getMessage());
        assertEquals("Unsupported feature at line 1: Sub query",
                Exceptions.of(ErrorCode.UnsupportedFeature, "line 1", "Sub query").getMessage());
        // An empty argument array gives the message with nothing appended.
        assertEquals("Unexpected error", Exceptions.of(ErrorCode.Unexpected, new Object[0]).getMessage());
        // A template slot with no argument prints as ?.
        assertEquals("Schema cosmic_db.? does not exist or access is denied",
                Exceptions.of(ErrorCode.SchemaNotExist, "cosmic_db").getMessage());

        // The vendor code comes from the error code alone, not from the arguments.
        CoreException e = Exceptions.of(ErrorCode.SchemaNotExist, "cosmic_db", "demo");
        assertEquals(ErrorCode.SchemaNotExist.vendorCode, e.getVendorCode());
        assertNotEquals(ErrorCode.TableNotExist.vendorCode, e.getVendorCode());
    }
}
