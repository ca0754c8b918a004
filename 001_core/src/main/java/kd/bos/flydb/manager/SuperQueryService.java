/*
 * Runs fixed queries through DB on the flydb route and turns every result row into an array of
 * strings in query. exist and listTables look at one schema or table row. check and listSchemas
 * join privilege rows to schema rows, so a privilege on a schema with no schema row counts for
 * nothing. Only schema and table names are lowered; the database name is bound as given.
 */
package kd.bos.flydb.manager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.flydb.common.metadata.SchemaEntity;
import kd.bos.flydb.common.metadata.TableEntity;
import kd.bos.flydb.manager.metadata.PrivilegeType;

/**
 * Answers from the manager's own tables (flydb-manager.sql) in the host's database: which schemas
 * and tables exist, and which privileges a user holds on a schema. Names are compared in lower
 * case.
 */
public class SuperQueryService {

    private static final DBRoute ROUTE = DBRoute.of("flydb");

    private SuperQueryService() {
    }

    public static SuperQueryService create() {
        return new SuperQueryService();
    }

    public boolean exist(String database, String schema) {
        return !query("SELECT fnumber FROM t_flydb_schema WHERE fdatabase = ? AND fnumber = ?",
                database, lower(schema)).isEmpty();
    }

    public boolean exist(String database, String schema, String table) {
        return !query("SELECT fnumber FROM t_flydb_table WHERE fdatabase = ? AND fschema = ? AND fnumber = ?",
                database, lower(schema), lower(table)).isEmpty();
    }

    /**
     * True when the user holds every given privilege on the schema, which must exist. Without a
     * schema (a session opened with none), the privileges may be held on any schema of the
     * database.
     */
    public boolean check(Long userId, PrivilegeType[] privileges, String database, String schema) {
        // A null user holds nothing, so the check fails before any query runs.
        if (userId == null) {
            return false;
        }
        // The join keeps only privileges on schemas that still have a row in t_flydb_schema.
        String sql = "SELECT p.fprivilege FROM t_flydb_privilege p JOIN t_flydb_schema s"
                + " ON s.fdatabase = p.fdatabase AND s.fnumber = p.fschema WHERE p.fuserid = ? AND p.fdatabase = ?";
        List<String[]> rows;
        // With no schema, rows from every schema of the database are pooled. Privileges held on
        // different schemas therefore satisfy the check together, e.g. JDBC_CONNECT on one schema
        // and DATA_SELECT on another pass a check for both.
        if (schema == null || schema.isEmpty()) {
            rows = query(sql, userId, database);
        } else {
            // Tested first so that even an empty privileges array fails for a missing schema.
            // Without a schema, an empty array passes for any non-null user.
            if (!exist(database, schema)) {
                return false;
            }
            rows = query(sql + " AND p.fschema = ?", userId, database, lower(schema));
        }
        // Stored privilege strings must equal the enum constant names exactly, case included.
        Set<String> held = new HashSet<>();
        for (String[] row : rows) {
            held.add(row[0]);
        }
        for (PrivilegeType privilege : privileges) {
            if (!held.contains(privilege.name())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The schemas whose metadata the user may read.
     */
    public List<SchemaEntity> listSchemas(Long userId, String database) {
        List<SchemaEntity> schemas = new ArrayList<>();
        // A null user gets an empty list without a query.
        if (userId == null) {
            return schemas;
        }
        // Only DICT_SELECT grants a listing. Results are sorted by schema number.
        for (String[] row : query("SELECT s.fnumber, s.fname, s.ftype FROM t_flydb_schema s JOIN t_flydb_privilege p"
                        + " ON p.fdatabase = s.fdatabase AND p.fschema = s.fnumber"
                        + " WHERE s.fdatabase = ? AND p.fuserid = ? AND p.fprivilege = ? ORDER BY s.fnumber",
                database, userId, PrivilegeType.DICT_SELECT.name())) {
            schemas.add(new SchemaEntity(row[0], row[1], row[2]));
        }
        return schemas;
    }

    public List<TableEntity> listTables(String database, String schema) {
        List<TableEntity> tables = new ArrayList<>();
        // No privilege is checked here. A null schema binds as NULL, and fschema = NULL matches no
        // row in SQL.
        for (String[] row : query("SELECT fnumber, fname, ftype FROM t_flydb_table WHERE fdatabase = ? AND fschema = ? ORDER BY fnumber",
                database, lower(schema))) {
            tables.add(new TableEntity(row[0], row[1], row[2]));
        }
        return tables;
    }

    /**
     * Locale.ENGLISH keeps the lowering independent of the default locale (the Turkish dotless i,
     * for one). Null passes through unchanged.
     */
    private static String lower(String name) {
        return name == null ? null : name.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Reads every column of every row as a string and closes the DataSet through
     * try-with-resources. The rows are fully copied before it closes, so callers never touch the
     * DataSet.
     */
    private static List<String[]> query(String sql, Object... params) {
        List<String[]> rows = new ArrayList<>();
        try (DataSet dataSet = DB.queryDataSet(SuperQueryService.class.getSimpleName(), ROUTE, sql, params)) {
            // The column count comes once from the row metadata and sizes every row array.
            int count = dataSet.getRowMeta().getFieldCount();
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                String[] values = new String[count];
                for (int i = 0; i < count; i++) {
                    values[i] = row.getString(i);
                }
                rows.add(values);
            }
        }
        return rows;
    }
}
