package kd.bos.flydb.core.schema.cosmic.single;

public final class TableNameHelp {
  private static final String PREFIX = "Q";
  private static final String COLUMN_TEMPLATE = PREFIX + "%d.%s";
  private static final String TABLE_TEMPLATE = "%s AS " + PREFIX + "%d";

  private TableNameHelp() {
  }

  /**
   * Q{tableOrdinal}.{columnName}
   * create column name from column name and table ordinal
   */
  public static String createColumnName(String columnName, int tableOrdinal) {
    // For example, column "fid" in table 2 gives "Q2.fid".
    return String.format(COLUMN_TEMPLATE, tableOrdinal, columnName);
  }

  /**
   * {tableName} AS Q{tableOrdinal}
   * create table alias from table name and table ordinal
   */
  public static String createTableAlias(String tableName, int tableOrdinal) {
    // For example, table "t_a" with ordinal 0 gives "t_a AS Q0", which matches the "Q0." column
    // prefix.
    return String.format(TABLE_TEMPLATE, tableName, tableOrdinal);
  }

  /**
   * Q{tableOrdinal}
   * PREFIX and table ordinal
   */
  public static String createTablePrefix(int tableOrdinal) {
    return PREFIX + tableOrdinal;
  }
}
