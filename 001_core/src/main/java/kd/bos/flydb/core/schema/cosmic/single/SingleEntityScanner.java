/*
 * Runs the SQL described by a SqlSegmentBuilder against one DB route and yields its rows as
 * Object[] arrays typed by a declared DataType. scan() returns an InnerIterable whose iterator()
 * joins the SELECT, FROM and WHERE segments and collects bind parameters in the same order. It
 * then executes the query and wraps the resulting DataSet in a DataSetIterator that converts
 * columns by position. Very large IN lists can be diverted into a temporary key table. The DataSet
 * and any temp tables are tracked in the scanner's _resources list, so close() has to follow
 * iteration to release them.
 */
package kd.bos.flydb.core.schema.cosmic.single;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.pktemptable.PKTempTable;
import kd.bos.db.pktemptable.PKTempTables;
import kd.bos.db.splittingread.ThreadReadWriteContext;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.interpreter.algox.CompilerHelp;
import kd.bos.flydb.core.schema.Scanner;
import kd.bos.flydb.core.schema.cosmic.translate.SqlSegment;
import kd.bos.flydb.core.schema.cosmic.translate.SqlSegmentBuilder;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeField;

import org.jetbrains.annotations.NotNull;

public class SingleEntityScanner implements Scanner {
  /**
   * Route key used through DBRoute.of for the query and for any temp tables it creates.
   */
  private String route;
  /**
   * Declared row type; its field count must equal the result's column count, or the iterator
   * cannot be built.
   */
  private DataType dataType;
  /**
   * When true, queryDataSet is called inside a DB.beginThreadRead() context.
   */
  private boolean readonlyFirst;
  private SqlSegmentBuilder sqlSegmentBuilder;

  public SingleEntityScanner(String route, DataType dataType, boolean readonlyFirst, SqlSegmentBuilder sqlSegmentBuilder) {
    this.route = route;
    this.dataType = dataType;
    this.readonlyFirst = readonlyFirst;
    this.sqlSegmentBuilder = sqlSegmentBuilder;
  }

  public SingleEntityScanner() {
  }

  @Override
  public Iterable<Object[]> scan() {
    // Lazy: the query is built and executed again on every iterator() call of the returned
    // iterable, each time adding resources.
    return new InnerIterable(this);
  }

  @Override
  public DataType getRowType() {
    return dataType;
  }

  @Override
  public void close() {
    if (_resources == null) {
      return;
    }
    // Closes each DataSet and temp table gathered so far, ignoring exceptions so one failure does
    // not stop the others from closing.
    for (AutoCloseable resource : _resources) {
      try {
        resource.close();
      } catch (Exception e) {
        // do nothing
      }
    }
  }

  /**
   * Closeables registered by InnerIterable.iterator() and released in close().
   */
  private ArrayList<AutoCloseable> _resources = new ArrayList<>();
  /**
   * Per-call query builder and executor that records everything it opens on its scanner.
   */
  public static class InnerIterable implements Iterable<Object[]> {
    SingleEntityScanner scanner;

    public InnerIterable(SingleEntityScanner scanner) {
      this.scanner = scanner;
    }

    /**
     * 是否抽取到临时表查询
     */
    private boolean isToTemp(SqlSegment segment) {
      // Ceiling read from a system property on every call (default 500000); exceeding it throws
      // KDException and nothing is sent.
      int maxSize = Integer.parseInt(System.getProperty("orm.opt.in.maxsize", "500000"));
      if (segment.params.size() > maxSize) {
        throw new KDException(BosErrorCode.bOS, new Object[]{"in query params length over the maximum:" + segment.params.size() + ">" + maxSize});
      }
      // Needs a non-empty parameter list; the first value alone decides whether and which temp
      // table is used.
      Object p = segment.params.get(0);
      // All three must hold: at least the threshold property count (default 2000), the enable
      // property (default true), and a Long, Integer or String first value. E.g. 3000 String keys
      // go to a temp table, while 500 keys stay inline.
      return segment.params.size() >= Integer.parseInt(System.getProperty("orm.opt.in.threshold", "2000"))
              && Boolean.parseBoolean(System.getProperty("orm.opt.in.enable", "true"))
              && (p instanceof Long || p instanceof Integer || p instanceof String);
    }

    @NotNull
    @Override
    public Iterator<Object[]> iterator() {
      SqlSegmentBuilder builder = scanner.sqlSegmentBuilder;
      StringBuilder sql = new StringBuilder();
      List<Object> params = new ArrayList<>();
      // Text and parameters are appended in the same clause order, so each placeholder lines up
      // with its value.
      sql.append("SELECT ");
      for (SqlSegment segment : builder.selectList.getSegments()) {
        sql.append(segment.append);
        params.addAll(segment.params);
      }
      sql.append(" FROM ");
      for (SqlSegment segment : builder.from.getSegments()) {
        sql.append(segment.append);
        params.addAll(segment.params);
      }
      // No WHERE keyword is written when the builder has no where segments.
      if (!builder.where.getSegments().isEmpty()) {
        sql.append(" WHERE ");
        for (SqlSegment segment : builder.where.getSegments()) {
          // Only IN segments get a value list appended; other segments contribute their text and
          // params unchanged.
          if (segment.isIn) {
            if (isToTemp(segment)) {
              Object p = segment.params.get(0);
              final PKTempTable tempTable;
              // String keys use a big-string key table, and Long or Integer keys use a long key
              // table.
              if (p instanceof String) {
                tempTable = PKTempTables.createPKBigString(DBRoute.of(scanner.route));
              } else {
                tempTable = PKTempTables.createPKLong(DBRoute.of(scanner.route));
              }
              // The values go into the temp table rather than params, so no placeholders are
              // written for them and later parameters keep their positions.
              sql.append(segment.append).append("(SELECT FID FROM ").append(tempTable.getName()).append(")");
              tempTable.insert(segment.params);
              // Registered so close() also releases this temp table.
              scanner._resources.add(tempTable);
            } else {
              sql.append(segment.append);
              List<String> sqlPart = new ArrayList<>(segment.params.size());
              // Writes one placeholder per value, e.g. four values become (?,?,?,?), then appends
              // those values to params in order.
              for (int i = 0; i < segment.params.size(); i++) {
                sqlPart.add("?");
              }
              sql.append('(').append(String.join(",", sqlPart)).append(')');
              params.addAll(segment.params);
            }
          } else {
            sql.append(segment.append);
            params.addAll(segment.params);
          }
        }
      }
      DataSet dataSet;
      if (scanner.readonlyFirst) {
        // The context is closed right after queryDataSet returns; the DataSet remains open until
        // close().
        try (ThreadReadWriteContext ignored = DB.beginThreadRead()) {
          // The SQL text is sent exactly as built, with no prefix.
          dataSet = DB.queryDataSet("SingleEntityScanner", DBRoute.of(scanner.route), sql.toString(), params.toArray());
        }
      } else {
        dataSet = DB.queryDataSet("SingleEntityScanner", DBRoute.of(scanner.route), sql.toString(), params.toArray());
      }
      if (scanner._resources == null) {
        scanner._resources = new ArrayList<>();
      }
      // Added before returning so close() releases the DataSet even when the caller stops
      // iterating early.
      scanner._resources.add(dataSet);
      return new DataSetIterator(dataSet.getRowMeta(), dataSet, scanner.dataType);
    }
  }

  /**
   * Wraps a DataSet as Iterator<Object[]>, converting each column through a getter picked once per
   * position from the declared type.
   */
  public static class DataSetIterator implements Iterator<Object[]> {
    RowMeta meta;
    DataSet dataSet;
    int fieldCount;
    DataType type;
    ValueGetter[] getters;

    public DataSetIterator(RowMeta meta, DataSet dataSet, DataType type) {
      this.meta = meta;
      this.dataSet = dataSet;
      // Array width comes from the result metadata; buildGetter, called next, throws if it differs
      // from the declared field count.
      this.fieldCount = meta.getFieldCount();
      this.type = type;
      getters = buildGetter(type, meta);
    }

    @Override
    public boolean hasNext() {
      return dataSet.hasNext();
    }

    @Override
    public Object[] next() {
      Row row = dataSet.next();
      Object[] r = new Object[fieldCount];
      for (int i = 0; i < fieldCount; ++i) {
        ValueGetter getter = getters[i];
        // Positions without a getter keep the raw value from row.get.
        if (getter != null) {
          r[i] = getter.convert(row, i);
        } else {
          r[i] = row.get(i);
        }
      }
      return r;
    }
  }

  private static ValueGetter[] buildGetter(DataType type, RowMeta meta) {
    // Throws ErrorCode.Unexpected on a column-count mismatch, since getters are matched to columns
    // by index.
    if (type.getFieldCount() != meta.getFieldCount()) {
      throw Exceptions.of(ErrorCode.Unexpected);
    }
    final ValueGetter[] getters = new ValueGetter[type.getFieldCount()];
    final List<DataTypeField> fieldList = type.getFieldList();
    for (int i = 0; i < type.getFieldCount(); ++i) {
      // The declared field type is converted to an algo DataType, whose ordinal selects the
      // getter.
      kd.bos.algo.DataType expectedType = CompilerHelp.convertBasicType(fieldList.get(i).getType());
      getters[i] = valueGetter(expectedType);
    }
    return getters;
  }

  /**
   * return null if native
   */
  private static ValueGetter valueGetter(kd.bos.algo.DataType type) {
    // Ordinal 2 maps to the integer getter, 1 to string, 3 to long, 5 to big decimal, 6 to date
    // and 7 to timestamp; every other ordinal returns null and leaves the value unconverted.
    if (type.ordinal == 2) {
      return IntValueGetter.instance;
    } else if (type.ordinal == 1) {
      return StringValueGetter.instance;
    } else if (type.ordinal == 3) {
      return LongValueGetter.instance;
    } else if (type.ordinal == 5) {
      return BigDecimalGetter.instance;
    } else if (type.ordinal == 6) {
      return DateGetter.instance;
    } else if (type.ordinal == 7) {
      return TimestampGetter.instance;
    } else {
      return null;
    }
  }

  /**
   * Converts column i of a row; each implementation holds no state and is shared as a single
   * instance.
   */
  interface ValueGetter {
    Object convert(Row row, int i);
  }
  private static class IntValueGetter implements ValueGetter {
    private final static IntValueGetter instance = new IntValueGetter();
    @Override
    public Object convert(Row row, int i) {
      return row.getInteger(i);
    }
  }

  private static class StringValueGetter implements ValueGetter {
    private final static StringValueGetter instance = new StringValueGetter();
    @Override
    public Object convert(Row row, int i) {
      return row.getString(i);
    }
  }

  private static class LongValueGetter implements ValueGetter {
    private final static LongValueGetter instance = new LongValueGetter();
    @Override
    public Object convert(Row row, int i) {
      return row.getLong(i);
    }
  }

  private static class BigDecimalGetter implements ValueGetter {
    private final static BigDecimalGetter instance = new BigDecimalGetter();
    @Override
    public Object convert(Row row, int i) {
      return row.getBigDecimal(i);
    }
  }

  private static class DateGetter implements ValueGetter {
    private final static DateGetter instance = new DateGetter();
    @Override
    public Object convert(Row row, int i) {
      // Null is returned as is; any value whose class is not exactly java.sql.Date is copied into
      // a new java.sql.Date with the same getTime() value, e.g. a java.util.Date at t becomes
      // java.sql.Date(t).
      Date src = row.getDate(i);
      if (src == null) {
        return null;
      }
      if (!src.getClass().equals(java.sql.Date.class)) {
        return new java.sql.Date(src.getTime());
      }
      return src;
    }
  }

  private static class TimestampGetter implements ValueGetter {
    private final static TimestampGetter instance = new TimestampGetter();
    @Override
    public Object convert(Row row, int i) {
      return row.getTimestamp(i);
    }
  }
}
