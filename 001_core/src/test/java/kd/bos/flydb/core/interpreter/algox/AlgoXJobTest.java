package kd.bos.flydb.core.interpreter.algox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.Row;
import kd.bos.algox.AlgoX;
import kd.bos.algox.JobSession;
import kd.bos.algox.RunningTimeoutException;
import kd.bos.flydb.common.AlgoXOption;
import kd.bos.flydb.common.ServerOption;
import kd.bos.flydb.common.SessionContextOption;
import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.Contexts;
import kd.bos.flydb.core.interpreter.Executor;
import kd.bos.flydb.core.interpreter.OutputManager;
import kd.bos.flydb.core.interpreter.bind.BindHelp;
import kd.bos.flydb.core.interpreter.bind.BindableAggregate;
import kd.bos.flydb.core.interpreter.bind.BindableFilter;
import kd.bos.flydb.core.interpreter.bind.BindableJoin;
import kd.bos.flydb.core.interpreter.bind.BindableNode;
import kd.bos.flydb.core.interpreter.bind.BindableProject;
import kd.bos.flydb.core.interpreter.bind.BindableSort;
import kd.bos.flydb.core.interpreter.bind.BindableTableScan;
import kd.bos.flydb.core.rel.Aggregate;
import kd.bos.flydb.core.rel.Sort;
import kd.bos.flydb.core.rex.RexCall;
import kd.bos.flydb.core.rex.RexDynamicParam;
import kd.bos.flydb.core.rex.RexInputRef;
import kd.bos.flydb.core.rex.RexLiteral;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.rex.RexNodeList;
import kd.bos.flydb.core.rex.RexSubQuery;
import kd.bos.flydb.core.schema.Scanner;
import kd.bos.flydb.core.schema.cosmic.CosmicEntityTable;
import kd.bos.flydb.core.sql.operator.SqlOperators;
import kd.bos.flydb.core.sql.tree.SqlJoinType;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.TupleDataType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs compiled by AlgoXBindNodeCompiler over the stubs' sample bills (H2), their results read back
 * through the output cursor (results map in the Redis on 127.0.0.1:6379).
 */
public class AlgoXJobTest {
    /**
     * Single factory used for every literal, call and tuple type in these tests.
     */
    private static final DataTypeFactory TYPES = DataTypeFactory.instance;

    /**
     * Recreated before and closed after each test; the parameter test binds a parameter on it
     * before compiling.
     */
    private Context context;

    @BeforeEach
    public void openContext() {
        context = Contexts.create("demo", 1L);
        context.putConfig(SessionContextOption.LanguageEnv.key(), "zh_CN");
        // Each option is stored with its own default value rather than left unset, so the job sees
        // an explicit job name, region, query timeout, output lifetime and sharding flag.
        context.putConfig(AlgoXOption.JobName.key(), AlgoXOption.JobName.defaultValue());
        for (ServerOption option : new ServerOption[]{ServerOption.AlgoXRegion, ServerOption.QueryTimeout,
                ServerOption.AlgoXOutputMaxLifeTime, ServerOption.EnableShardingTableInput}) {
            context.putConfig(option.key(), option.defaultValue());
        }
    }

    @AfterEach
    public void closeContext() {
        // AfterEach runs even when a test fails, so the context is always released.
        context.close();
    }

    /**
     * SELECT customer, COUNT(customer) n, SUM(qty * 2) s FROM demo_bill WHERE qty >= 3 GROUP BY customer
     * ORDER BY s DESC LIMIT 1 OFFSET 1, with the filter, projection, grouping, order and limit all
     * run by the job: bills (qty, customer) are (3, 101), (10, 102), (1, 101), (null, null).
     */
    @Test
    public void jobFiltersProjectsGroupsOrdersAndLimitsOnCommit() {
        CosmicEntityTable bill = new CosmicEntityTable("demo", Collections.singletonList("demo_bill"));
        DataType billType = bill.getDataType();
        List<String> names = billType.getFieldNameList();
        DataType qty = billType.getFieldList().get(names.indexOf("qty")).getType();
        DataType customer = billType.getFieldList().get(names.indexOf("customer")).getType();

        // The scan projects qty then customer, so later references use index 0 for qty and 1 for
        // customer, not their positions in the entity.
        BindableTableScan scan = new BindableTableScan(bill, new int[]{names.indexOf("qty"), names.indexOf("customer")}, null,
                Arrays.asList("qty", "customer"), Arrays.asList(qty, customer));
        // Keeps qty >= 3: the bills with qty 3 and 10 pass, while qty 1 and the null qty do not.
        BindableFilter filter = new BindableFilter(scan, call(SqlKind.GREATER_THAN_OR_EQUALS, TYPES.buildBoolean(),
                new RexInputRef(qty, 0), new RexLiteral(TYPES.buildInt(), 3)));
        RexNodeList exprs = new RexNodeList();
        exprs.add(new RexInputRef(customer, 1));
        exprs.add(call(SqlKind.TIMES, TYPES.buildInt(), new RexInputRef(qty, 0), new RexLiteral(TYPES.buildInt(), 2)));
        // Reorders the row to (customer, qty * 2), so the bill with qty 3 carries q2 = 6 and the
        // one with qty 10 carries 20.
        BindableProject project = new BindableProject(filter, exprs, tuple("customer", customer, "q2", TYPES.buildInt()));
        // COUNT reads column 0 (customer) and SUM reads column 1 (q2) of the projected row.
        List<Aggregate.AggCall> aggCalls = Arrays.asList(
                new Aggregate.AggCall(SqlOperators.func("COUNT"), 0, false, false, TYPES.buildLong()),
                new Aggregate.AggCall(SqlOperators.func("SUM"), 1, false, true, TYPES.buildInt()));
        DataType aggType = tuple("customer", customer, "n", TYPES.buildLong(), "s", TYPES.buildInt());
        // Group key 0 is customer; the output row is (customer, n, s), so s sits at index 2.
        BindableAggregate aggregate = new BindableAggregate(project, Collections.singletonList(0), aggCalls, aggType);
        // The first literal is the offset and the second the limit: offset 1, limit 1, ordered by
        // field 2 (s) descending.
        BindableSort sort = new BindableSort(aggregate, new RexLiteral(TYPES.buildInt(), 1), new RexLiteral(TYPES.buildInt(), 1),
                Collections.singletonList(new Sort.SortItem(Sort.Ordering.DESC, new RexInputRef(TYPES.buildInt(), 2))));

        // The cast gives access to the result's field metadata and its cursorId.
        Executor.QueryResult result = (Executor.QueryResult) new AlgoXBindNodeCompiler().compile(sort).executeQuery();

        assertArrayEquals(new String[]{"customer", "n", "s"}, result.getMeta().getFieldNames());
        // The cursor is closed in finally so the stored output is released even when an assertion
        // fails.
        OutputManager.Cursor cursor = OutputManager.getCursor(result.cursorId);
        try {
            // Two groups minus the offset of one, capped by the limit of one, leaves one row.
            assertEquals(1, cursor.getCount(result.cursorId));
            // groups 102 (1 bill, 20) and 101 (1 bill, 6): the second by s descending
            assertEquals(Collections.singletonList("[101, 1, 6]"), rows(cursor.fetch(result.cursorId, 0, 10), 3));
        } finally {
            cursor.close(result.cursorId);
        }
    }

    /**
     * demo_bill (id, qty) LEFT JOIN its entries (_pid, qty) ON id = _pid: the clashing right "qty" is
     * renamed inside the job, a bill with two entries gives two rows and the bill without entries is padded with nulls.
     */
    @Test
    public void leftJoinMatchesOnKeysAndPadsTheMissingSide() {
        CosmicEntityTable bill = new CosmicEntityTable("demo", Collections.singletonList("demo_bill"));
        CosmicEntityTable entry = new CosmicEntityTable("demo", Arrays.asList("demo_bill", "entry"));
        // Left scan fields are 0 (id) and 1 (qty); right scan fields follow in the joined row as 2
        // (_pid) and 3 (qty).
        BindableTableScan left = scan(bill, "id", "qty");
        BindableTableScan right = scan(entry, "_pid", "qty");
        // Index 2 is the right side's _pid in the joined row; each reference takes its type from
        // its own scan's row type.
        RexNode on = call(SqlKind.EQUALS, TYPES.buildBoolean(), new RexInputRef(left.getRowType().getFieldList().get(0).getType(), 0),
                new RexInputRef(right.getRowType().getFieldList().get(0).getType(), 2));
        BindableJoin join = new BindableJoin(left, right, SqlJoinType.LEFT, on);

        Executor.QueryResult result = (Executor.QueryResult) new AlgoXBindNodeCompiler().compile(join).executeQuery();

        OutputManager.Cursor cursor = OutputManager.getCursor(result.cursorId);
        try {
            // Width 4 covers left id, left qty, right _pid and right qty; the rows are sorted
            // because the join's output order is not asserted.
            List<String> rows = rows(cursor.fetch(result.cursorId, 0, 10), 4);
            // These are string sorts: "[1001, 3, 1001, 100]" comes before "[1001, 3, 1001, 50]"
            // because '1' < '5'.
            Collections.sort(rows);
            assertEquals(Arrays.asList("[1001, 3, 1001, 100]", "[1001, 3, 1001, 50]", "[1002, 10, 1002, 200]",
                    "[1003, 1, 1003, 10]", "[1004, null, null, null]"), rows);
        } finally {
            cursor.close(result.cursorId);
        }
    }

    /**
     * Over bills (billno, qty, customer): a group key at an input index past the aggregate's width, an
     * offset without a limit, IN over a subquery of the entries' qty, and a limit parameter three nodes deep.
     */
    @Test
    public void groupKeysOffsetsSubqueriesAndDeepParameters() {
        CosmicEntityTable bill = new CosmicEntityTable("demo", Collections.singletonList("demo_bill"));
        // customer is field 2 of this scan, while the aggregate's output has only two fields.
        BindableTableScan scan = scan(bill, "billno", "qty", "customer");
        // The argument index -1 names no column, and the expected counts include the bill whose
        // customer is null: 101 has two bills, while 102 and null have one each.
        BindableAggregate count = new BindableAggregate(scan, Collections.singletonList(2), Collections.singletonList(
                new Aggregate.AggCall(SqlOperators.func("COUNT"), -1, false, false, TYPES.buildLong())),
                tuple("customer", scan.getRowType().getFieldList().get(2).getType(), "n", TYPES.buildLong()));
        // As a string sort, "[null, 1]" lands after "[102, 1]" because 'n' > '1'.
        assertEquals(Arrays.asList("[101, 2]", "[102, 1]", "[null, 1]"), run(count, 2));

        List<Sort.SortItem> byBillno = Collections.singletonList(new Sort.SortItem(Sort.Ordering.ASC, new RexInputRef(TYPES.buildString(), 0)));
        // Offset 2 with no limit over the four bills ordered by billno skips B001 and B002.
        assertEquals(Arrays.asList("[B003]", "[B004]"), run(new BindableSort(scan(bill, "billno"), new RexLiteral(TYPES.buildInt(), 2), null, byBillno), 1));

        // The subquery yields the entries' qty values, 100, 50, 200 and 10, as seen in the join
        // test.
        RexSubQuery entryQty = new RexSubQuery(SqlOperators.of(SqlKind.IN), scan(new CosmicEntityTable("demo", Arrays.asList("demo_bill", "entry")), "qty"), TYPES.buildInt());
        // The bill qty values are 3, 10, 1 and null, and only 10 is in the entry list, so only
        // B002 is expected.
        assertEquals(Collections.singletonList("[B002]"), run(new BindableFilter(scan(bill, "billno", "qty"),
                call(SqlKind.IN, TYPES.buildBoolean(), new RexInputRef(TYPES.buildInt(), 1), entryQty)), 1));

        // One int parameter is bound on the context, and the dynamic parameter at index 0 in the
        // sort below refers to it; the single expected row shows a limit of 1.
        context.bindParam(new Context.Param[]{new Context.Param(1, TYPES.buildInt())});
        BindableSort limited = new BindableSort(scan(bill, "billno"), null, new RexDynamicParam(TYPES.buildInt(), 0), byBillno);
        RexNodeList first = new RexNodeList(Collections.singletonList(new RexInputRef(TYPES.buildString(), 0)));
        // Two projects stacked on the sort put the parameter three nodes below the root, and the
        // outer tree is bound against the context before compiling.
        BindableProject outer = new BindableProject(new BindableProject(limited, first, limited.getRowType()), first, limited.getRowType());
        assertEquals(Collections.singletonList("[B001]"), run(BindHelp.bind(outer, context), 1));
    }

    /**
     * A commit that outruns its timeout stops with RunningTimeoutException and still closes its input.
     */
    @Test
    public void commitPastItsTimeoutRaisesRunningTimeoutException() {
        SlowScanner scanner = new SlowScanner();
        JobSession session = AlgoX.createSession("slow");
        TableScanInput input = new TableScanInput(scanner);
        // A hand-built session pipes the scanner's rows straight into a DataSetOutput that has the
        // input's row meta.
        session.fromInput(input).output(new DataSetOutput(input.getRowMeta()));

        // Ten rows at 250 ms each need about 2.5 s, well past the one-second commit timeout.
        assertThrows(RunningTimeoutException.class, () -> session.commit(1, TimeUnit.SECONDS));
        // closed is set only by SlowScanner.close, so this shows the input was closed after the
        // timeout.
        assertTrue(scanner.closed);
    }

    /**
     * Looks up each column by name in the entity's type and keeps the given order, so field i of
     * the scan row is columns[i].
     */
    private static BindableTableScan scan(CosmicEntityTable table, String... columns) {
        List<String> names = table.getDataType().getFieldNameList();
        int[] index = new int[columns.length];
        List<DataType> types = new ArrayList<>();
        for (int i = 0; i < columns.length; i++) {
            index[i] = names.indexOf(columns[i]);
            types.add(table.getDataType().getFieldList().get(index[i]).getType());
        }
        return new BindableTableScan(table, index, null, Arrays.asList(columns), types);
    }

    /**
     * Builds a two-operand call with the given result type.
     */
    private static RexCall call(SqlKind kind, DataType type, RexNode left, RexNode right) {
        return new RexCall(SqlOperators.of(kind), Arrays.asList(left, right), type);
    }

    /**
     * Reads alternating name/type pairs, so an odd-length argument list would fail on the last
     * name.
     */
    private static DataType tuple(Object... nameTypes) {
        List<String> names = new ArrayList<>();
        List<DataType> types = new ArrayList<>();
        for (int i = 0; i < nameTypes.length; i += 2) {
            names.add((String) nameTypes[i]);
            types.add((DataType) nameTypes[i + 1]);
        }
        return new TupleDataType("T", names, types);
    }

    /**
     * The job's rows, sorted.
     */
    private static List<String> run(BindableNode node, int width) {
        // fetch is asked for rows 0 to 10, and every job result here has five rows or fewer.
        Executor.QueryResult result = (Executor.QueryResult) new AlgoXBindNodeCompiler().compile(node).executeQuery();
        OutputManager.Cursor cursor = OutputManager.getCursor(result.cursorId);
        try {
            List<String> rows = rows(cursor.fetch(result.cursorId, 0, 10), width);
            Collections.sort(rows);
            return rows;
        } finally {
            cursor.close(result.cursorId);
        }
    }

    /**
     * Renders the first width values of each row with Arrays.toString, which prints null as
     * "null", so results can be compared as plain strings.
     */
    private static List<String> rows(List<Row> rows, int width) {
        List<String> result = new ArrayList<>();
        for (Row row : rows) {
            Object[] values = new Object[width];
            for (int i = 0; i < width; i++) {
                values[i] = row.get(i);
            }
            result.add(Arrays.toString(values));
        }
        return result;
    }

    /**
     * Ten rows, each a quarter of a second apart.
     */
    private static class SlowScanner implements Scanner {
        /**
         * Set only by close; the timeout test asserts it.
         */
        boolean closed;

        @Override
        public Iterable<Object[]> scan() {
            // The rows are built at once; the delay comes later, as the iterator is pulled.
            List<Object[]> rows = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                rows.add(new Object[]{i});
            }
            // peek runs sleep as each row passes, so each next() costs 250 ms, and each call to
            // iterator() starts a new delayed stream.
            return () -> rows.stream().peek(row -> sleep()).iterator();
        }

        @Override
        public DataType getRowType() {
            // One int column "i", matching the one-value rows.
            return tuple("i", TYPES.buildInt());
        }

        @Override
        public void close() {
            closed = true;
        }

        private static void sleep() {
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
