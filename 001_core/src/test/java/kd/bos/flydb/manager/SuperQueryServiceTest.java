/*
 * Checks schema lookup, schema and table listing, and privilege checks against the manager rows
 * loaded for tests. FlyDBSchemaFactory resolves schemas and lists them per user,
 * AuthorityValidatorImpl checks the user of the current Context, and SuperQueryService.check takes
 * the user as an argument. Each validator block sets a Context for one user id and closes it, so
 * each block checks a different user.
 */
package kd.bos.flydb.manager;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.flydb.common.exception.CoreException;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.Contexts;
import kd.bos.flydb.core.schema.FlyDBSchemaFactory;
import kd.bos.flydb.core.schema.cosmic.CosmicSchema;
import kd.bos.flydb.core.schema.metadata.SchemaInfo;
import kd.bos.flydb.core.schema.metadata.TableInfo;
import kd.bos.flydb.core.sql.validate.impl.AuthorityValidatorImpl;
import kd.bos.flydb.manager.metadata.PrivilegeType;
import org.junit.jupiter.api.Test;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Over the manager rows of the stand-in host database (stubs' sample-manager-data.sql): admin (1)
 * holds everything on demo and sys, alice (2) may connect to and read the metadata of demo, bob (3)
 * holds nothing.
 */
public class SuperQueryServiceTest {

    @Test
    public void schemasAndTablesComeFromTheManagerTables() {
        FlyDBSchemaFactory factory = new FlyDBSchemaFactory();
        // The lookup ignores case, so "DEMO" finds the demo schema.
        assertTrue(factory.getSchema("DEMO") instanceof CosmicSchema);
        CoreException missing = assertThrows(CoreException.class, () -> factory.getSchema("nope"));
        // The exceptions are compared by vendor code rather than by error code.
        assertEquals(ErrorCode.SchemaNotExist.vendorCode, missing.getVendorCode());

        // listSchemas returns only the schemas the given user may see: user 1 sees demo and sys,
        // user 2 only demo, and user 3 none.
        assertEquals(asList("demo", "sys"), factory.listSchemas(1L, "cosmic_db").stream().map(SchemaInfo::getName).collect(Collectors.toList()));
        assertEquals(asList("demo"), factory.listSchemas(2L, "cosmic_db").stream().map(SchemaInfo::getName).collect(Collectors.toList()));
        assertTrue(factory.listSchemas(3L, "cosmic_db").isEmpty());

        // Called with null, the demo schema lists four tables; the third one, demo_bill, carries
        // the alias checked below.
        List<TableInfo> tables = new CosmicSchema("cosmic_db", "demo").getTableInfos(null);
        assertEquals(asList("bd_customer", "bd_material", "demo_bill", "demo_log"),
                tables.stream().map(TableInfo::getName).collect(Collectors.toList()));
        assertEquals("Demo bill", tables.get(2).getAlias());
    }

    @Test
    public void aUserWithoutThePrivilegeIsRefused() {
        AuthorityValidatorImpl validator = new AuthorityValidatorImpl();
        // User 2 passes the dictionary-read check on the context's schema and the table check on
        // demo_bill. A data-read check fails with SchemaNotExist rather than a privilege error,
        // and bos_user is reported as TableNotExist.
        try (Context ignored = Contexts.set(new Context("s", "demo", 2L))) {
            validator.validateSchema(PrivilegeType.of(PrivilegeType.DICT_SELECT));
            validator.validateTable("cosmic_db", "demo", Collections.singletonList("demo_bill"));
            CoreException refused = assertThrows(CoreException.class,
                    () -> validator.validateSchema(PrivilegeType.of(PrivilegeType.DATA_SELECT)));
            assertEquals(ErrorCode.SchemaNotExist.vendorCode, refused.getVendorCode());
            CoreException noTable = assertThrows(CoreException.class,
                    () -> validator.validateTable("cosmic_db", "demo", Collections.singletonList("bos_user")));
            assertEquals(ErrorCode.TableNotExist.vendorCode, noTable.getVendorCode());
        }
        try (Context ignored = Contexts.set(new Context("s", "demo", 1L))) {
            // This overload checks the named schema sys instead of the context's demo schema.
            validator.validateSchema("sys", PrivilegeType.of(PrivilegeType.DATA_SELECT));
        }
        try (Context ignored = Contexts.set(new Context("s", "demo", 3L))) {
            // User 3 holds nothing and fails even the dictionary-read check.
            assertThrows(CoreException.class, () -> validator.validateSchema(PrivilegeType.of(PrivilegeType.DICT_SELECT)));
        }

        // the log-in check of a session opened without a schema
        SuperQueryService manager = SuperQueryService.create();
        // With a null schema, user 2 passes the connect check and user 3 fails it.
        assertTrue(manager.check(2L, PrivilegeType.of(PrivilegeType.JDBC_CONNECT), "cosmic_db", null));
        assertFalse(manager.check(3L, PrivilegeType.of(PrivilegeType.JDBC_CONNECT), "cosmic_db", null));
        // An unknown schema, or a null user id, gives false rather than an exception, even with an
        // empty privilege set.
        assertFalse(manager.check(1L, PrivilegeType.of(), "cosmic_db", "nope"));
        assertFalse(manager.check(null, PrivilegeType.of(), "cosmic_db", "demo"));
    }
}
