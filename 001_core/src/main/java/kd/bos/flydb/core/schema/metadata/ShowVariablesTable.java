/*
 * Exposes the server's show options as a table of three string columns (key, value and
 * description), for either the global scope or the current session. The constructor sets the table
 * name and row type from the global flag. createScanner passes both to a ShowVariablesScanner,
 * which reads the session id from the current context when it is built and loads the rows only on
 * the first scan. Later scans return that cached list until close empties it.
 */
package kd.bos.flydb.core.schema.metadata;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.common.ServerConfig;
import kd.bos.flydb.common.config.ABCConfiguration;
import kd.bos.flydb.common.config.Configuration;
import kd.bos.flydb.common.config.Option;
import kd.bos.flydb.core.Contexts;
import kd.bos.flydb.core.rel.TableScanTag;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.schema.FormAttribute;
import kd.bos.flydb.core.schema.Scanner;
import kd.bos.flydb.core.schema.Table;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.TupleDataType;

/**
 * SHOW VARIABLES
 */
public class ShowVariablesTable implements Table {
    /**
     * Sets both the table name and, in the scanner, whether values come from the system
     * configuration or from the session's configuration.
     */
    private final boolean global;
    private List<String> name;
    private DataType dataType;

    public ShowVariablesTable(boolean global) {
        this.global = global;

        if (global) {
            name = Lists.newArrayList("$GLOBAL_VARIABLES");
        } else {
            name = Lists.newArrayList("$VARIABLES");
        }

        List<String> fieldNames = Lists.newArrayList("key", "value", "desc");
        DataTypeFactory typeFactory = DataTypeFactory.instance;

        List<DataType> fieldTypes = Lists.newArrayList(typeFactory.buildString(),
                typeFactory.buildString(),
                typeFactory.buildString());

        // Every column is a string, so each option value is written through getAsString rather
        // than kept in the option's own type.
        dataType = new TupleDataType("$SHOWVARIABLES", fieldNames, fieldTypes);
    }

    @Override
    public List<String> getName() {
        return name;
    }

    @Override
    public List<String> fullyQualityName() {
        return name;
    }

    @Override
    public DataType getDataType() {
        return dataType;
    }

    @Override
    public DataType getObjectRelationDataType() {
        return null;
    }

    @Override
    public Scanner createScanner(int[] project, RexNode filter) {
        // Projection and filter are ignored, so every option row is produced whatever columns or
        // condition the caller asked for.
        return new ShowVariablesScanner(dataType, global);
    }

    @Override
    public List<ColumnInfo> getColumnInfos() {
        return null;
    }

    @Override
    public FormAttribute getFormAttribute() {
        return FormAttribute.dummyFormAttribute();
    }

    @Override
    public boolean isAllowTableScanTag(TableScanTag tableScanTag) {
        return false;
    }

    @Override
    public void validate() {

    }

    public static class ShowVariablesScanner implements Scanner {
        private final DataType rowType;
        private final String sessionId;
        private final boolean global;
        private List<Object[]> data;

        public ShowVariablesScanner(DataType rowType, boolean global) {
            this.rowType = rowType;
            // Read at construction, so the scanner keeps the session of the thread that created it
            // even if scan runs later.
            this.sessionId = Contexts.get().getSessionId();
            this.global = global;
        }

        @Override
        public Iterable<Object[]> scan() {
            if (data != null) {
                return data;
            }

            // Global scope wraps the system configuration alone in an ABCConfiguration. Session
            // scope asks ServerConfig for that session's configuration by id.
            Configuration configuration = global
                    ? new ABCConfiguration(new Configuration[]{ServerConfig.getSysConfiguration()})
                    : ServerConfig.getSessionABCConfiguration(sessionId);

            // Sized to the option count, giving one row per show option in getShowOptions order.
            // For example, three options give three rows.
            data = new ArrayList<>(ServerConfig.getShowOptions().length);

            for (Option showOption : ServerConfig.getShowOptions()) {
                data.add(new Object[]{
                        showOption.key(),
                        configuration.getAsString(showOption),
                        showOption.desc()
                });
            }

            return data;
        }

        @Override
        public DataType getRowType() {
            return rowType;
        }

        @Override
        public void close() {
            // data is only set by scan, so a scanner closed unscanned has nothing to clear.
            if (data != null) {
                data.clear();
            }
        }
    }
}
