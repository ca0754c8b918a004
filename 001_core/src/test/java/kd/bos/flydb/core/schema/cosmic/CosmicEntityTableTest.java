/*
 * Checks how entity tables are derived from sample entity metadata and read from sample data:
 * schema lookup of entities and nested entries, field lists, column descriptions, and scanners
 * that take a projection and a filter expression. Each test gets a fresh Context with its language
 * set to zh_CN, closed afterwards. Several tests also set system properties or context config and
 * clear them in finally. Helpers resolve names to field indexes, build references, literals and
 * boolean calls, and drain a scanner into sorted strings, closing it.
 */
package kd.bos.flydb.core.schema.cosmic;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.flydb.common.SessionContextOption;
import kd.bos.flydb.common.exception.CoreException;
import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.Contexts;
import kd.bos.flydb.core.rex.RexCall;
import kd.bos.flydb.core.rex.RexInputRef;
import kd.bos.flydb.core.rex.RexLiteral;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.rex.RexNodeList;
import kd.bos.flydb.core.schema.Scanner;
import kd.bos.flydb.core.schema.Table;
import kd.bos.flydb.core.schema.cosmic.translate.MetaEntityPropertyParser;
import kd.bos.flydb.core.schema.metadata.ColumnInfo;
import kd.bos.flydb.core.sql.operator.SqlOperators;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.DataTypeField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Entity tables over the stubs' sample entities (stubs/src/main/resources), read from the H2 sample data.
 */
public class CosmicEntityTableTest {
    /**
     * Recreated per test, so the config that forcedSlaveReadNeedsAReadOnlyCopy puts on it does not
     * reach the other tests.
     */
    private Context context;

    @BeforeEach
    public void openContext() {
        context = Contexts.create("demo", 1L);
        // The multi-language customer names asserted in scannerReturnsTheMatchingRows depend on
        // this session language.
        context.putConfig(SessionContextOption.LanguageEnv.key(), "zh_CN");
    }

    @AfterEach
    public void closeContext() {
        context.close();
    }

    @Test
    public void schemaResolvesEntitiesAndEntries() {
        CosmicSchema schema = new CosmicSchema("cosmic_db", "demo");
        // The path omits "demo", yet the fully qualified name starts with it.
        assertEquals(Arrays.asList("demo", "demo_bill"), schema.getTable(Collections.singletonList("demo_bill")).fullyQualityName());
        // A three-level path resolves to a nested entry whose entity type is an EntryType.
        Table entry = schema.getTable(Arrays.asList("demo_bill", "entry", "subentry"));
        assertTrue(((CosmicFormAttribute) entry.getFormAttribute()).getEntityType() instanceof EntryType);
        assertTrue(schema.getTable(Collections.singletonList("demo_bill")).getFormAttribute().isBillForm());
        // Unknown entities and unknown entries both resolve to null rather than throwing.
        assertNull(schema.getTable(Collections.singletonList("no_such_entity")));
        assertNull(schema.getTable(Arrays.asList("demo_bill", "no_such_entry")));
    }

    @Test
    public void dataTypeAndColumnsFollowTheEntity() {
        CosmicEntityTable bill = new CosmicEntityTable("demo", Collections.singletonList("demo_bill"));
        // the companion id, the geo point and the entry are washed out
        assertEquals(Arrays.asList("id", "billno", "billdate", "createtime", "amount", "qty", "customer", "materials", "remark"),
                bill.getDataType().getFieldNameList());
        assertEquals("BASE_DATA", field(bill.getDataType(), "customer").getType().id());
        assertEquals("MULTIPLE_BASE_DATA", field(bill.getDataType(), "materials").getType().id());

        List<String> columns = new ArrayList<>();
        for (ColumnInfo info : bill.getColumnInfos()) {
            Object[] row = info.toObjectArr();
            // Joins positions 1, 2, 4 and 5 of each column info with "/"; plain fields carry null
            // in the last two, while base data, multi base data and entries carry a target name
            // and a number.
            columns.add(row[1] + "/" + row[2] + "/" + row[4] + "/" + row[5]);
        }
        // The column list still has entry and subentry rows, although the data type above leaves
        // entry out.
        assertEquals(Arrays.asList("id/id/null/null", "billno/Bill number/null/null", "billdate/Bill date/null/null",
                "createtime/Created/null/null", "amount/Amount/null/null", "qty/Quantity/null/null",
                "customer/Customer/bd_customer/0", "materials/Materials/bd_material/1", "remark/Remark/null/null",
                "entry/entry/demo_bill.entry/3", "subentry/subentry/demo_bill.entry.subentry/4"), columns);

        CosmicEntityTable entry = new CosmicEntityTable("demo", Arrays.asList("demo_bill", "entry"));
        // The parent reference _pid comes first, ahead of the entry's own fields.
        assertEquals(Arrays.asList("_pid", "id", "seq", "material", "price", "qty"), entry.getDataType().getFieldNameList());
        assertEquals("PARENT_REFERENCE", field(entry.getDataType(), "_pid").getType().id());

        // a base-data field whose column alias sits on its id property is still a column
        DynamicObjectType order = new DynamicObjectType("demo_order", "t_demo_order", "scm", null);
        order.addProperty(new BasedataProp("customer", "", Types.BIGINT, "bd_customer", "customer_id"));
        order.addProperty(new DynamicSimpleProperty("customer_id", "fcustomerid", Types.BIGINT));
        // The simple customer_id property itself is expected to be absent, leaving one field.
        assertEquals(Collections.singletonList("customer"), new MetaEntityPropertyParser("demo_order", order).getType().getFieldNameList());
    }

    @Test
    public void scannerReturnsTheMatchingRows() {
        CosmicEntityTable bill = new CosmicEntityTable("demo", Collections.singletonList("demo_bill"));
        DataType type = bill.getDataType();
        // billno, remark (table group a) WHERE qty >= 3
        RexNode filter = call(SqlKind.GREATER_THAN_OR_EQUALS, ref(type, "qty"), literal(DataTypeFactory.instance.buildInt(), 3));
        assertEquals(Arrays.asList("[B001, urgent]", "[B002, monthly]"), rows(bill.createScanner(index(type, "billno", "remark"), filter)));
        // nested conditions keep their grouping: qty >= 3 AND (billno = 'B002' OR billno = 'B003'), NOT (qty = 1 OR qty = 3)
        RexNode b002 = call(SqlKind.EQUALS, ref(type, "billno"), literal(DataTypeFactory.instance.buildString(), "B002"));
        RexNode b003 = call(SqlKind.EQUALS, ref(type, "billno"), literal(DataTypeFactory.instance.buildString(), "B003"));
        // qty >= 3 keeps B001 and B002, the OR keeps B002 and B003, and their intersection is
        // B002; if the grouping were lost, as in qty >= 3 AND billno = 'B002' OR billno = 'B003',
        // B003 would also come back.
        assertEquals(Collections.singletonList("[B002]"), rows(bill.createScanner(index(type, "billno"), call(SqlKind.AND, filter, call(SqlKind.OR, b002, b003)))));
        RexNode qty1 = call(SqlKind.EQUALS, ref(type, "qty"), literal(DataTypeFactory.instance.buildInt(), 1));
        RexNode qty3 = call(SqlKind.EQUALS, ref(type, "qty"), literal(DataTypeFactory.instance.buildInt(), 3));
        // Excludes B001 (qty 3) and B003 (qty 1); B004, with a null qty, is also absent, since
        // under SQL logic NOT of an unknown is still unknown.
        RexNode not = new RexCall(SqlOperators.of(SqlKind.NOT), Collections.singletonList(call(SqlKind.OR, qty1, qty3)), DataTypeFactory.instance.buildBoolean());
        assertEquals(Collections.singletonList("[B002]"), rows(bill.createScanner(index(type, "billno"), not)));

        // multi-base-data: one row per referenced material
        RexNode b001 = call(SqlKind.EQUALS, ref(type, "billno"), literal(DataTypeFactory.instance.buildString(), "B001"));
        // B001 references materials 201 and 202, so it yields two rows.
        assertEquals(Arrays.asList("[201]", "[202]"), rows(bill.createScanner(index(type, "materials"), b001)));

        // entry rows of bill 1001 through the parent reference
        CosmicEntityTable entry = new CosmicEntityTable("demo", Arrays.asList("demo_bill", "entry"));
        DataType entryType = entry.getDataType();
        // The literal is a long to match the parent id type; bill 1001 has two entries.
        RexNode ofBill = call(SqlKind.EQUALS, ref(entryType, "_pid"), literal(DataTypeFactory.instance.buildLong(), 1001L));
        assertEquals(Arrays.asList("[1, 201, 0.5000000000]", "[2, 202, 0.2000000000]"),
                rows(entry.createScanner(index(entryType, "seq", "material", "price"), ofBill)));

        // common multi-language text: the session language's value, else (null or empty) the main table's
        CosmicEntityTable customer = new CosmicEntityTable("demo", Collections.singletonList("bd_customer"));
        DataType customerType = customer.getDataType();
        assertEquals(Arrays.asList("[101, 艾克米]", "[102, Globex]", "[103, Initech]"),
                rows(customer.createScanner(index(customerType, "id", "name"), null)));
    }

    @Test
    public void longInListIsReadFromATemporaryTable() {
        // Lowered to 2 so the three-value IN list below counts as long; it is cleared in finally
        // so other tests keep the default.
        System.setProperty("orm.opt.in.threshold", "2");
        try {
            CosmicEntityTable bill = new CosmicEntityTable("demo", Collections.singletonList("demo_bill"));
            DataType type = bill.getDataType();
            RexNodeList values = new RexNodeList();
            // 9999 matches no bill, so only two rows are expected.
            for (long id : new long[]{1001L, 1003L, 9999L}) {
                values.add(literal(DataTypeFactory.instance.buildLong(), id));
            }
            RexNode in = call(SqlKind.IN, ref(type, "id"), values);
            assertEquals(Arrays.asList("[B001]", "[B003]"), rows(bill.createScanner(index(type, "billno"), in)));
        } finally {
            System.clearProperty("orm.opt.in.threshold");
        }
    }

    @Test
    public void shardedEntityIsReadPerShardTable() {
        CosmicEntityTable log = new CosmicEntityTable("demo", Collections.singletonList("demo_log"));
        DataType type = log.getDataType();
        // level != 'INFO', so only the non-INFO log rows are kept.
        RexNode notInfo = call(SqlKind.NOT_EQUALS, ref(type, "level"), literal(DataTypeFactory.instance.buildString(), "INFO"));
        // Expects one scanner per shard table, in a fixed order, with each giving one matching
        // row.
        Scanner[] scanners = log.createScanners(index(type, "id", "message"), notInfo,
                ((CosmicFormAttribute) log.getFormAttribute()).getEntityType());
        assertEquals(2, scanners.length);
        assertEquals(Collections.singletonList("[3, slow query]"), rows(scanners[0]));
        assertEquals(Collections.singletonList("[4, disk full]"), rows(scanners[1]));
    }

    @Test
    public void forcedSlaveReadNeedsAReadOnlyCopy() {
        CosmicEntityTable bill = new CosmicEntityTable("demo", Collections.singletonList("demo_bill"));
        int[] project = index(bill.getDataType(), "billno");
        // With this flag set and no read-only copy configured, createScanner is expected to throw;
        // the load factor property then lets the same call read all four bills.
        context.putConfig("flydb.forceSlaveDB", "true");
        assertThrows(CoreException.class, () -> bill.createScanner(project, null));
        System.setProperty("db.slave.loadFactor", "1");
        try {
            assertEquals(4, rows(bill.createScanner(project, null)).size());
        } finally {
            System.clearProperty("db.slave.loadFactor");
        }
    }

    /**
     * The scanner is closed in finally even if iteration throws, and the rows are sorted so its
     * order does not matter.
     */
    private static List<String> rows(Scanner scanner) {
        List<String> rows = new ArrayList<>();
        try {
            for (Object[] row : scanner.scan()) {
                rows.add(Arrays.toString(row));
            }
        } finally {
            scanner.close();
        }
        Collections.sort(rows);
        return rows;
    }

    /**
     * Relies on the name list and the field list sharing positions.
     */
    private static DataTypeField field(DataType type, String name) {
        return type.getFieldList().get(type.getFieldNameList().indexOf(name));
    }

    /**
     * An unknown name gives index -1.
     */
    private static int[] index(DataType type, String... names) {
        int[] index = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            index[i] = type.getFieldNameList().indexOf(names[i]);
        }
        return index;
    }

    private static RexInputRef ref(DataType type, String name) {
        DataTypeField field = field(type, name);
        // Uses the field's own index, i.e. its position in the full entity type.
        return new RexInputRef(field.getType(), field.getIndex());
    }

    private static RexLiteral literal(DataType type, Object value) {
        return new RexLiteral(type, value);
    }

    private static RexCall call(SqlKind kind, RexNode left, RexNode right) {
        // Every call built here has a boolean result type.
        return new RexCall(SqlOperators.of(kind), Arrays.asList(left, right), DataTypeFactory.instance.buildBoolean());
    }
}
