/*
 * Runs statements end to end through Core.execute in the demo schema: parameters, ordering and
 * limits, grouping, joins, entity sub-tables, scalar functions, IN rewrites, SHOW and SET, error
 * codes and sharded tables. Every call passes the session's options, flattened into Properties,
 * and the session is released after each test. Query rows are read back from the cursor that
 * QueryResult names and rendered as comma-joined text, so expected rows compare as strings.
 */
package kd.bos.flydb.core;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.flydb.common.AlgoXOption;
import kd.bos.flydb.common.ServerConfig;
import kd.bos.flydb.common.ServerOption;
import kd.bos.flydb.common.SessionContextOption;
import kd.bos.flydb.common.config.Configuration;
import kd.bos.flydb.common.exception.CoreException;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.core.interpreter.Executor;
import kd.bos.flydb.core.interpreter.OutputManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Statements through Core.execute on the stubs' sample data, against the Redis on 127.0.0.1:6379; the
 * rows are read back through OutputManager's cursor as the server reads them.
 */
public class CoreExecuteTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own session and SET values
     * never leak into another test.
     */
    private final String sessionId = UUID.randomUUID().toString();

    @AfterEach
    public void release() {
        ServerConfig.getSessionConfiguration(sessionId).release();
    }

    /** The options as a session passes them: its layered configuration, flattened. */
    private Properties properties() {
        // Read again on each call, so a SET or setString made earlier in a test reaches the next
        // statement's properties.
        Configuration configuration = ServerConfig.getSessionABCConfiguration(sessionId);
        Properties properties = new Properties();
        for (ServerOption option : ServerOption.values()) {
            properties.put(option.key(), configuration.getAsString(option));
        }
        for (SessionContextOption option : SessionContextOption.values()) {
            properties.put(option.key(), configuration.getAsString(option));
        }
        for (AlgoXOption option : AlgoXOption.values()) {
            properties.put(option.key(), configuration.getAsString(option));
        }
        return properties;
    }

    private Executor.Result execute(long userId, String sql, Object... params) {
        // Every statement runs in schema demo as the given user. The tests use user 1 except where
        // privileges are under test.
        return Core.execute(sessionId, "demo", userId, properties(), sql, params);
    }

    /** Each row as its values joined by commas. */
    private List<String> query(String sql, Object... params) {
        Executor.Result result = execute(1L, sql, params);
        // Assumes a query; SET returns an ExecuteResult and would fail this cast.
        String cursorId = ((Executor.QueryResult) result).cursorId;
        List<String> lines = new ArrayList<>();
        // Fetches up to 1000 rows from offset 0, enough for the sample data. String.valueOf
        // renders a SQL null as null.
        for (Row row : OutputManager.getCursor(cursorId).fetch(cursorId, 0, 1000)) {
            List<String> values = new ArrayList<>();
            for (int i = 0; i < result.getMeta().getFieldCount(); i++) {
                values.add(String.valueOf(row.get(i)));
            }
            lines.add(String.join(",", values));
        }
        return lines;
    }

    private ErrorCode error(long userId, String sql) {
        // Returns the code of the CoreException; any other outcome fails the test.
        return assertThrows(CoreException.class, () -> execute(userId, sql)).getErrorCode();
    }

    @Test
    public void selectWithParametersOrderAndLimits() {
        // The six ? markers bind in order to an Integer, String, BigDecimal, java.sql.Date,
        // Timestamp and Long. B003 is excluded by name and the order is descending, so B002 comes
        // before B001.
        Executor.QueryResult result = (Executor.QueryResult) execute(1L,
                "select billno, amount a, qty * 2 from demo_bill where qty >= ? and billno <> ? and amount > ?"
                        + " and billdate >= ? and createtime < ? and id > ? order by billno desc",
                1, "B003", new BigDecimal("50"), Date.valueOf("2024-01-01"), Timestamp.valueOf("2025-01-01 00:00:00"), 1000L);
        // Only the first two field names are compared; the alias a replaces amount.
        assertEquals(Arrays.asList("billno", "a"), Arrays.asList(result.getMeta().getFieldNames()).subList(0, 2));
        List<Row> rows = OutputManager.getCursor(result.cursorId).fetch(result.cursorId, 0, 10);
        assertEquals("B002", rows.get(0).getString(0));
        // stripTrailingZeros makes the BigDecimal comparison independent of the column's scale,
        // since BigDecimal.equals counts scale. qty * 2 = 6 means B001 has qty 3.
        assertEquals(new BigDecimal("100.5"), rows.get(1).getBigDecimal(1).stripTrailingZeros());
        assertEquals(6, rows.get(1).getInteger(2));
        // The cursor's count reports the two matching rows.
        assertEquals(2, OutputManager.getCursor(result.cursorId).getCount(result.cursorId));
        // a page of the cursor
        assertEquals("B001", OutputManager.getCursor(result.cursorId).fetch(result.cursorId, 1, 1).get(0).getString(0));

        // limit 1, 2 reads as offset 1 and count 2: B001 is skipped and B002 and B003 are
        // returned.
        assertEquals(Arrays.asList("B002", "B003"), query("select billno from demo_bill order by billno limit 1, 2"));
        assertEquals(Arrays.asList("B001", "B002"), query("select billno from demo_bill limit 2"));
        // Bill 1001 comes back as two rows, as the materials query in entityStructure also shows.
        // Only the nine-character prefix 1001,B001 is compared.
        assertEquals(Arrays.asList("1001,B001", "1001,B001"), query("select * from demo_bill where id = 1001")
                .stream().map(line -> line.substring(0, 9)).collect(Collectors.toList()));
        // The outer filter reads qty, which the subquery keeps but the outer select drops. B002
        // (qty 10) and B004 (null qty) fall out.
        assertEquals(Arrays.asList("B001", "B003"), query("select t.b from (select billno b, qty from demo_bill) t where t.qty < 5"));
    }

    @Test
    public void groupByWithAggregatesAndHaving() {
        // For customer 101: two bills, qty 3 + 1 = 4, avg amount (100.5 + 75.25) / 2 = 87.875
        // printed with ten decimals, and max 100.5. The null-customer group has a null sum, so
        // HAVING drops it.
        assertEquals(Arrays.asList("101,2,2,4,87.8750000000,1,100.5000000000", "102,1,1,10,2500.0000000000,10,2500.0000000000"),
                query("select customer, count(*) c, count(billno), sum(qty), avg(amount), min(qty), max(amount)"
                        + " from demo_bill group by customer having sum(qty) > 2 order by customer"));
        // count(*) is 4, but count(qty) is 3 because B004's qty is null. The sum is 3 + 10 + 1 =
        // 14.
        assertEquals(Collections.singletonList("4,3,14,1,10"), query("select count(*), count(qty), sum(qty), min(qty), max(qty) from demo_bill"));
        // an aliased grouping column
        assertEquals(Arrays.asList("null,1", "101,2", "102,1"), query("select customer c, count(*) n from demo_bill group by customer order by customer"));
        // a limit or offset without ORDER BY
        assertEquals(2, query("select customer, count(*) from demo_bill group by customer limit 2").size());
        // A global aggregate yields a single row, so offset 1 leaves none.
        assertEquals(Collections.emptyList(), query("select count(*) from demo_bill limit 1, 1"));
    }

    @Test
    public void joinsOfEntityTables() {
        // The %s slot takes the join type. B004 has no customer and C003 has no bill, so they
        // appear only in the outer variants. The null billno of C003 sorts first.
        String join = "select b.billno, c.number from demo_bill b %s join bd_customer c on b.customer = c.id order by b.billno";
        assertEquals(Arrays.asList("B001,C001", "B002,C002", "B003,C001"), query(String.format(join, "inner")));
        assertEquals(Arrays.asList("B001,C001", "B002,C002", "B003,C001", "B004,null"), query(String.format(join, "left")));
        assertEquals(Arrays.asList("null,C003", "B001,C001", "B002,C002", "B003,C001"), query(String.format(join, "right")));
        assertEquals(Arrays.asList("null,C003", "B001,C001", "B002,C002", "B003,C001", "B004,null"), query(String.format(join, "full outer")));
    }

    @Test
    public void entityStructure() {
        // Entry rows reach their bill through _pid = bill id. B001 has two entries and B004 none,
        // so the inner join drops B004.
        assertEquals(Arrays.asList("B001,1,201", "B001,2,202", "B002,1,203", "B003,1,201"),
                query("select b.billno, e.seq, e.material from demo_bill b inner join demo_bill.entry e on e._pid = b.id order by b.billno"));
        // A sub-entry table is named by its full path and filtered on its own _pid column.
        assertEquals(Arrays.asList("first half,2024-01-10", "second half,2024-01-20"),
                query("select note, plandate from demo_bill.entry.subentry where _pid = 10011"));
        // A multi-valued field expands into one row per value, repeating the other columns.
        assertEquals(Arrays.asList("B001,101,201", "B001,101,202"), query("select billno, customer, materials from demo_bill where id = 1001"));
        // Written straight to the session layer. properties() carries it into the next query,
        // which then returns English names and descriptions.
        ServerConfig.getSessionConfiguration(sessionId).setString(SessionContextOption.LanguageEnv, "en_US");
        assertEquals(Arrays.asList("Acme Corp,Old customer", "Globex Inc,New customer", "Initech Ltd,Prospect"),
                query("select name, description from bd_customer order by id"));
    }

    @Test
    public void scalarFunctionsAndOperators() {
        // B001 has qty 3: mid, other, 13 = cast('12') + 1, qty % 2 = 1, and xor(true, false) =
        // true. B002 has qty 10, so xor(true, true) is false. B004's null qty nulls the
        // arithmetic, while the simple CASE still falls to else.
        assertEquals(Arrays.asList("B001,mid,other,3,13,-3,50.2500000000,1,true", "B002,big,other,10,13,-10,1250.0000000000,0,false",
                        "B003,null,one,1,13,-1,37.6250000000,1,false", "B004,null,other,null,13,null,null,null,null"),
                query("select billno, case when qty > 5 then 'big' when qty > 1 then 'mid' end, case qty when 1 then 'one' else 'other' end,"
                        + " cast(qty as string), cast('12' as int) + 1, -qty, amount / 2, qty % 2, xor(qty > 1, qty > 5) from demo_bill"));
        // a CASE without ELSE is typed as its THEN branches
        assertEquals(DataType.StringType, execute(1L, "select case qty when 3 then 'three' end from demo_bill").getMeta().getDataTypes()[0]);
        // OR with a true side and AND with a false side over a null comparison, LENGTH of null, a CASE branch reading the context
        assertEquals(Collections.singletonList("B004,true,false,null,demo"), query("select billno, qty > 5 or billno = 'B004', qty > 5"
                + " and billno = 'B001', length(remark), case when id > 0 then current_schema() end from demo_bill where id = 1004"));
        // substr is 1-based, so two characters from position 2 of B001 give 00. Ceil and floor of
        // 100.5 give 101 and 100, and the datetime prints with a trailing .0 fraction.
        assertEquals(Collections.singletonList("B001-x,4,b001,AB,00,3,1,101,100,2024-01-05,2024-05-06,2024-05-06 07:08:09.0,1.5"),
                query("select concat(billno, '-x'), length(billno), lower(billno), upper('ab'), substr(billno, 2, 2), abs(0 - qty),"
                        + " mod(qty, 2), ceil(amount), floor(amount), to_char(billdate), to_date('2024-05-06'),"
                        + " to_datetime('2024-05-06 07:08:09'), to_decimal('1.5') from demo_bill where id = 1001"));
        // B003 (qty 1) is excluded, while B004 with its null qty is kept.
        assertEquals(Arrays.asList("B001", "B002", "B004"), query("select billno from demo_bill where not (qty = 1)"));
        // an integer column against a fraction is compared as decimals
        assertEquals(Collections.singletonList("B003"), query("select billno from demo_bill where qty < 1.5 or qty = 3.5 or qty in (3.5, 4, 5, 6, 7)"));
        // AND binds tighter than OR. B001 and B003 come from the IN list, and B004 comes from the
        // second branch, where its null qty passes NOT IN and its createtime is null. B002 fails
        // NOT IN with qty 10.
        assertEquals(Arrays.asList("B001", "B003", "B004"), query("select billno from demo_bill where billno in ('B001', 'B003')"
                + " or qty not in (10, 1) and billno like 'B%' and createtime is null"));
        // past the join threshold the IN list becomes a join with the inner virtual table
        String longList = IntStream.range(0, 120).mapToObj(String::valueOf).collect(Collectors.joining(","));
        // The values 0 to 119 include the quantities 3, 10 and 1, so every bill except B004
        // matches.
        assertEquals(Arrays.asList("B001", "B002", "B003"), query("select billno from demo_bill where qty in (" + longList + ")"));
        // IN over a subquery becomes a join: over the same unaliased table, from an unaliased join, each value once;
        // a correlated one is not rewritten
        assertEquals(Arrays.asList("B001", "B002"), query("select billno from demo_bill where id in (select id from demo_bill where qty > 2) order by billno"));
        // The subquery holds every customer id, so the condition keeps exactly the rows of the
        // inner join.
        assertEquals(Arrays.asList("B001,C001", "B002,C002", "B003,C001"), query("select billno, number from demo_bill inner join bd_customer"
                + " on customer = bd_customer.id where customer in (select id from bd_customer) order by billno"));
        // C003 is no bill's customer and is dropped. C001 belongs to two bills but appears once.
        assertEquals(Arrays.asList("C001", "C002"), query("select number from bd_customer where id in (select customer from demo_bill) order by number"));
        // The subquery reads b.qty from the outer query, so it is refused rather than rewritten.
        assertEquals(ErrorCode.UnsupportedFeature, error(1L, "select b.billno from demo_bill b where b.customer in (select c.customer from demo_bill c where c.qty > b.qty)"));
    }

    @Test
    public void showStatements() {
        // The session's database is listed alone.
        assertEquals(Collections.singletonList("cosmic_db"), query("show databases"));
        // Only the first column of each row is compared.
        assertEquals(Arrays.asList("demo", "sys"), query("show schemas").stream().map(line -> line.split(",")[0]).collect(Collectors.toList()));
        assertEquals(Arrays.asList("bd_customer", "bd_material", "demo_bill", "demo_log"),
                query("show tables").stream().map(line -> line.split(",")[0]).collect(Collectors.toList()));
        // FROM sys lists a schema other than the session's demo.
        assertEquals(Collections.singletonList("bos_user,User,entity"), query("show tables from sys"));
        // Only the second row is compared, the one for billno.
        assertEquals("1,billno,Bill number,string,null,null", query("show columns from demo_bill").get(1));
    }

    @Test
    public void setAndShowVariables() {
        // SET answers with an ExecuteResult rather than a cursor, and its value reaches the
        // session read by the next call.
        assertInstanceOf(Executor.ExecuteResult.class, execute(1L, "set 'flydb.queryTimeout' = '7'"));
        // The LIKE pattern filters by key. Each row holds the key, the current value and the
        // description.
        assertEquals(Collections.singletonList("flydb.queryTimeout,7,Query timeout in seconds"), query("show variables like 'flydb.query%'"));
        // 'flydb.nosuch' names no option, and SET refuses it rather than storing it.
        assertEquals(ErrorCode.SetVariableErrorKeyNotAllowSet, error(1L, "set 'flydb.nosuch' = '1'"));
    }

    @Test
    public void errorsAreReported() {
        // A misspelt keyword, an unknown table and an unknown column each map to their own code.
        assertEquals(ErrorCode.SyntaxError, error(1L, "selec billno from demo_bill"));
        assertEquals(ErrorCode.TableNotExist, error(1L, "select billno from nosuch"));
        assertEquals(ErrorCode.ColumnNotExist, error(1L, "select nosuch from demo_bill"));
        // bob holds no privilege on demo; alice may read its metadata but not its data
        assertEquals(ErrorCode.SchemaNotExist, error(3L, "show tables"));
        // A missing privilege surfaces as SchemaNotExist, the same code as a missing schema, whose
        // message reads "does not exist or access is denied".
        assertEquals(ErrorCode.SchemaNotExist, error(2L, "select billno from demo_bill"));
        // A date column against an integer is refused outright, whereas an integer column against
        // a fraction is widened to decimals.
        assertEquals(ErrorCode.ComparisonError, error(1L, "select billno from demo_bill where billdate > 1"));
    }

    @Test
    public void shardedEntityReadAcrossItsShardTables() {
        // Turns on shard-table input for this session; properties() passes it to the queries that
        // follow.
        execute(1L, "set 'flydb.enableShardingTableInput' = 'true'");
        // Rows from all shard tables come back merged and ordered by id.
        assertEquals(Arrays.asList("1,started", "2,login", "3,slow query", "4,disk full"),
                query("select id, message from demo_log order by id"));
        // A ? parameter also binds in a query read across shard tables.
        assertEquals(Collections.singletonList("3,slow query"), query("select id, message from demo_log where level = ?", "WARN"));
    }
}
