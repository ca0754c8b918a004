/*
 * Holds one session's state as a row of the SHOW SESSIONS result. dataType describes the row as
 * ten named columns, with nine strings and start_time as a long. toObjectArr returns the ten
 * values in the same order, so fieldNameList, dataTypeList and the array must change together.
 * Setters fill fields one by one; a string never set stays null in the row.
 */
package kd.bos.flydb.core.schema.metadata;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.TupleDataType;

/**
 * One row of the SHOW SESSIONS result: the state the server records for a session (what it runs
 * now, since when). toObjectArr keeps the column order of fieldNameList.
 */
public class SessionInfo implements Serializable {

    private static final String META_PREFIX = "$META_";

    private static final List<String> fieldNameList = Lists.newArrayList(
            "session_id", "user_name", "database_name", "schema_name", "client_info", "client_type",
            "command", "start_time", "state", "info");

    /**
     * The eighth type is a long to match the eighth name, start_time; all other nine columns are
     * strings.
     */
    private static final List<DataType> dataTypeList = Lists.newArrayList(
            DataTypeFactory.instance.buildString(),
            DataTypeFactory.instance.buildString(),
            DataTypeFactory.instance.buildString(),
            DataTypeFactory.instance.buildString(),
            DataTypeFactory.instance.buildString(),
            DataTypeFactory.instance.buildString(),
            DataTypeFactory.instance.buildString(),
            DataTypeFactory.instance.buildLong(),
            DataTypeFactory.instance.buildString(),
            DataTypeFactory.instance.buildString());

    private String id;
    private String userName;
    private String database;
    private String schema;
    private String clientInfo;
    private String clientType;
    /**
     * What the session does now, e.g. Open, Query, Sleep.
     */
    private String command;
    /**
     * When the command started, in epoch milliseconds.
     */
    private long startTime;
    private String state;
    /**
     * The SQL being run, if any.
     */
    private String info;

    /**
     * Builds a new tuple type on each call, named by the prefix and the enum constant name, giving
     * "$META_SHOW_SESSIONS".
     */
    public static DataType dataType() {
        return new TupleDataType(META_PREFIX + SqlKind.SHOW_SESSIONS.name(), fieldNameList, dataTypeList);
    }

    /**
     * startTime is a primitive long, so it is boxed into a Long here and reads 0 when setStartTime
     * was never called, unlike the string fields, which stay null.
     */
    public Object[] toObjectArr() {
        return new Object[]{id, userName, database, schema, clientInfo, clientType, command, startTime, state, info};
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public void setClientInfo(String clientInfo) {
        this.clientInfo = clientInfo;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
