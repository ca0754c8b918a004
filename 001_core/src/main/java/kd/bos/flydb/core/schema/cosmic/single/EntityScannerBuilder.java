/*
 * Translates a select list and an optional filter over one entity into a SqlSegmentBuilder and
 * wraps it in a SingleEntityScanner. build() first gathers every input field referenced by the
 * select list and the filter and passes their names to the CosmicEntity. It then prints the
 * SELECT, FROM and WHERE clauses into the builder's segment lists through KSQLDialectSqlPrinter.
 * The output row type is a tuple with one field per select item, named by SqlValidateUtil.getAlias
 * and typed by the item's own type.
 */
package kd.bos.flydb.core.schema.cosmic.single;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.flydb.core.rex.BaseRexNodeVisitor1;
import kd.bos.flydb.core.rex.RexInputRef;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.schema.cosmic.IDataEntityTypeProvider;
import kd.bos.flydb.core.schema.cosmic.translate.CosmicEntity;
import kd.bos.flydb.core.schema.cosmic.translate.EntityPropertyHelper;
import kd.bos.flydb.core.schema.cosmic.translate.KSQLDialectSqlPrinter;
import kd.bos.flydb.core.schema.cosmic.translate.SqlSegmentBuilder;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeField;
import kd.bos.flydb.core.sql.type.TupleDataType;
import kd.bos.flydb.core.sql.util.SqlValidateUtil;

public class EntityScannerBuilder {
  private final List<RexNode> selectList;
  private final RexNode filter;
  private final DataType type;
  private final CosmicEntity entity;

  /**
   * @param selectList select list
   * @param filter where condition
   * @param type = tupleType
   */
  public EntityScannerBuilder(List<RexNode> selectList, List<String> entityName, RexNode filter, DataType type) {
    this.selectList = selectList;
    this.filter = filter;
    this.type = type;
    String name = String.join(".", entityName);
    // Entity metadata is loaded from the name parts, while EntityPropertyHelper receives the
    // dot-joined name.
    IDataEntityType entityType = IDataEntityTypeProvider.get().load(entityName);
    this.entity = new CosmicEntity(new EntityPropertyHelper(name, entityType));
  }

  public SingleEntityScanner build() {
    // 1. collect property list, which will sent to backend database
    PropertyCollector propertyCollector = new PropertyCollector(type);
    // Visiting collects the field indexes referenced anywhere in the expressions; duplicates
    // collapse, so a field used in both the select list and the filter is scanned once.
    for (RexNode rexNode : selectList) {
      rexNode.accept(propertyCollector);
    }
    if (filter != null) {
      filter.accept(propertyCollector);
    }
    // 2. scan property list
    this.entity.scan(propertyCollector.getPropertyList());

    // 3. create sql builder
    SqlSegmentBuilder sqlSegmentBuilder = new SqlSegmentBuilder();

    // 4. generate select list
    sqlSegmentBuilder.selectList.newSegment(false);
    KSQLDialectSqlPrinter selectListPrinter = new KSQLDialectSqlPrinter(sqlSegmentBuilder.selectList, SqlSegmentBuilder.Clause.SELECT_LIST, entity);
    List<String> outFieldNameList = new ArrayList<>(selectList.size());
    List<DataType> outFieldTypeList = new ArrayList<>(selectList.size());
    int ordinal = 0;
    // Each item is printed followed by a comma, and the trailing comma is removed afterwards, so
    // items a and b print as a,b.
    for (RexNode item : selectList) {
      item.accept(selectListPrinter);
      selectListPrinter.printKeyword(",");
      // Names and types are collected in select order, so position i of the output tuple matches
      // the i-th printed column.
      outFieldNameList.add(SqlValidateUtil.getAlias(type, item, ordinal));
      outFieldTypeList.add(item.getType());
      ++ordinal;
    }
    // Removes the comma left after the last item.
    selectListPrinter.deleteLastChar();

    // 5. generate from
    sqlSegmentBuilder.from.newSegment(false);
    // The FROM text is produced entirely by the entity, after scan() has received the property
    // list.
    this.entity.printFrom(sqlSegmentBuilder.from);

    // 6. generate where
    if (filter != null) {
      // WHERE segments exist only when a filter is given; without one, the scanner emits no WHERE
      // clause.
      KSQLDialectSqlPrinter wherePrinter = new KSQLDialectSqlPrinter(sqlSegmentBuilder.where, SqlSegmentBuilder.Clause.WHERE, entity);
      sqlSegmentBuilder.where.newSegment(false);
      filter.accept(wherePrinter);
    }
    DataType outType = new TupleDataType("ScannerTuple", outFieldNameList, outFieldTypeList);
    // readonlyFirst is always true here, so the query runs inside a thread read context; the route
    // key comes from the entity.
    return new SingleEntityScanner(entity.getRouteKey(), outType, true, sqlSegmentBuilder);
  }

  /**
   * Records the index of every RexInputRef it visits; getPropertyList maps those indexes to field
   * names of the input type.
   */
  private static class PropertyCollector extends BaseRexNodeVisitor1 {
    private final Set<Integer> indexes = new HashSet<>();
    private final DataType type;

    public PropertyCollector(DataType type) {
      this.type = type;
    }

    @Override
    public void visitRexInputRef(RexInputRef inputRef) {
      indexes.add(inputRef.getIndex());
    }

    public List<String> getPropertyList() {
      List<String> propertyNameList = new ArrayList<>(indexes.size());
      List<DataTypeField> fieldList = type.getFieldList();
      // Order follows HashSet iteration, not the order in which references were seen. E.g.
      // references to fields 0 and 2, with 2 seen twice, yield the names of fields 0 and 2 once
      // each.
      for (Integer index : indexes) {
        propertyNameList.add(fieldList.get(index).getName());
      }
      return propertyNameList;
    }
  }
}
