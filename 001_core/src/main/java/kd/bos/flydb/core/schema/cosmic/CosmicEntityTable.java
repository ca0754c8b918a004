/*
 * Exposes a platform entity, loaded by its name path through IDataEntityTypeProvider, as a
 * queryable table. The form attribute is resolved eagerly at construction, while the row type is
 * parsed lazily on first use and then cached, unless it was supplied to the constructor. Scanner
 * creation first enforces the optional read-replica requirement, then maps each projected index to
 * a RexInputRef over the row type and passes the list to a single-table or sharding scanner
 * builder. Column metadata is rebuilt from entity properties on every call.
 */
package kd.bos.flydb.core.schema.cosmic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.datasource.DBConfig;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.flydb.common.ServerOption;
import kd.bos.flydb.common.SessionContextOption;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.Contexts;
import kd.bos.flydb.core.rel.TableScanTag;
import kd.bos.flydb.core.rex.RexInputRef;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.schema.FormAttribute;
import kd.bos.flydb.core.schema.Scanner;
import kd.bos.flydb.core.schema.Table;
import kd.bos.flydb.core.schema.cosmic.sharding.ShardingEntityScannerBuilder;
import kd.bos.flydb.core.schema.cosmic.single.EntityScannerBuilder;
import kd.bos.flydb.core.schema.cosmic.translate.MetaEntityPropertyParser;
import kd.bos.flydb.core.schema.metadata.ColumnInfo;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeField;
import kd.bos.xdb.XDBConfig;

public class CosmicEntityTable implements Table {

    /**
     * Schema name, placed first by fullyQualityName.
     */
    private String schema;

    /**
     * Entity name path. Joined with dots, it forms the entity name given to the property parsers.
     */
    private List<String> name;

    /**
     * Row type, which stays null until initDataType parses it unless the constructor supplied it.
     */
    private DataType dataType;

    /**
     * Set by initCosmicFormType during construction; it stays null with the no-argument
     * constructor.
     */
    private FormAttribute formAttribute;

    /**
     * Leaves every field null, so getFormAttribute returns null on such an instance.
     */
    public CosmicEntityTable(){

    }

    public CosmicEntityTable(String schema, List<String> name) {
        // Copies the caller's list so that later changes to it do not alter this table's name.
        this.name = new ArrayList<>(name);
        this.schema = schema;
        initCosmicFormType();
    }

    public CosmicEntityTable(String schema, List<String> name, DataType dataType) {
        this.schema = schema;
        this.name = new ArrayList<>(name);
        // A type supplied here makes initDataType skip parsing entirely.
        this.dataType = dataType;
        initCosmicFormType();
    }

    /**
     * Guarded by the null check, so the entity is loaded and wrapped at most once per instance.
     */
    private void initCosmicFormType() {
        if (formAttribute == null) {
            IDataEntityType entityType = IDataEntityTypeProvider.get().load(name);
            formAttribute = new CosmicFormAttribute(entityType);
        }
    }

    /**
     * The first call loads the entity and parses its properties into the row type; later calls
     * reuse the cached value. getDataType and both scanner methods depend on this running first.
     */
    private void initDataType() {
        if (dataType == null) {
            IDataEntityType entityType = IDataEntityTypeProvider.get().load(name);
            DataEntityPropertyParser parser = new DataEntityPropertyParser(String.join(".", name), entityType);
            dataType = parser.parse();
        }
    }

    @Override
    public List<String> getName() {
        return name;
    }

    @Override
    public List<String> fullyQualityName() {
        // Builds a new list on each call. For example, schema "s" with name [a, b] gives [s, a,
        // b], and the capacity is sized for the extra schema element.
        List<String> fullyQualityName = new ArrayList<>(name.size() + 1);
        fullyQualityName.addAll(name);
        fullyQualityName.add(0, schema);
        return fullyQualityName;
    }

    @Override
    public DataType getDataType() {

        initDataType();
        return dataType;
    }

    @Override
    public DataType getObjectRelationDataType() {
        // Entity tables have no object-relation type, so callers receive null.
        return null;
    }

    /**
     * Acts only when the context config sets ForceSlaveDB to true. It then loads the data-center
     * configs for the entity's route key, tenant and account, and requires at least one read-only
     * config with a positive load factor; otherwise it raises RequireSlaveDB with the route key.
     */
    private void checkSlaveDBInput() {
        Context context = Contexts.get();
        if (!Boolean.parseBoolean(context.getConfig(ServerOption.ForceSlaveDB.key()))) {
            return;
        }
        IDataEntityType dataEntityType = IDataEntityTypeProvider.get().load(name);
        String routeKey = dataEntityType.getDBRouteKey();
        String tenantId = context.getConfig(SessionContextOption.TenantId.key());
        String accountId = context.getConfig(SessionContextOption.AccountId.key());
        List<DBConfig> dbConfigs = null;
        try {
            dbConfigs = DBConfig.loadFromDataCenter(tenantId, routeKey, accountId, true);
        } catch (Exception e) {
            // A load failure is reported as itself, not as a missing slave database.
            throw Exceptions.of(ErrorCode.Unexpected1, e.getMessage());
        }

        boolean hasSlaveDB = false;
        // A null or empty config list counts as having no slave database.
        if (dbConfigs != null && !dbConfigs.isEmpty()) {
            for (DBConfig dbConfig : dbConfigs) {
                if (dbConfig.isReadOnly() && dbConfig.getLoadFactor() > 0) {
                    hasSlaveDB = true;
                    break;
                }
            }
        }
        if (!hasSlaveDB) {
            throw Exceptions.of(ErrorCode.RequireSlaveDB, routeKey);
        }
    }

    @Override
    public Scanner createScanner(int[] project, RexNode filter) {
        // The replica check runs before any parsing, and initDataType must come before dataType's
        // field list is read.
        checkSlaveDBInput();
        initDataType();
        List<RexNode> selectList = new ArrayList<>(project.length);
        List<DataTypeField> dataTypeFieldList = dataType.getFieldList();
        // Each projected index becomes a RexInputRef typed by that field and keeping the index.
        // For example, project {0, 3} selects fields 0 and 3; an index outside the field list
        // throws from List.get.
        for (int i : project) {
            selectList.add(new RexInputRef(dataTypeFieldList.get(i).getType(), i));
        }
        EntityScannerBuilder builder = new EntityScannerBuilder(selectList, name, filter, dataType);
        return builder.build();
    }

    @Override
    public Scanner[] createScanners(int[] project, RexNode filter, IDataEntityType entityType) {
        checkSlaveDBInput();
        initDataType();

        String tableName = entityType.getAlias();
        try {
            String[] shardingTableNames = DB.__setupExtContextForUsingXdbTableManager(
                    DBRoute.of(entityType.getDBRouteKey()), true,
                    () -> XDBConfig.getTableManager().getShardingTable(tableName));

            // With no sharding tables, this falls back to one ordinary scanner through
            // createScanner, which runs the replica check again.
            if (shardingTableNames.length == 0) {
                return Collections.singletonList(createScanner(project, filter)).toArray(new Scanner[0]);
            }

            List<RexNode> selectList = new ArrayList<>(project.length);
            List<DataTypeField> dataTypeFieldList = dataType.getFieldList();
            for (int i : project) {
                selectList.add(new RexInputRef(dataTypeFieldList.get(i).getType(), i));
            }

            // The sharding builder receives the same select list, filter and row type, plus the
            // shard table names, and returns its own array.
            ShardingEntityScannerBuilder builder = new ShardingEntityScannerBuilder(selectList, name, filter,
                    dataType, shardingTableNames);
            return builder.build();
        } catch (Exception e) {
            throw Exceptions.of(ErrorCode.Unexpected1, e.getMessage());
        }

    }

    @Override
    public List<ColumnInfo> getColumnInfos() {
        MetaEntityPropertyParser metaParser = new MetaEntityPropertyParser(String.join(".", name),
                IDataEntityTypeProvider.get().load(name));

        Map<String, IDataEntityProperty> propertyMap = metaParser.getPropertyMap();
        List<DataTypeField> dataTypeFields = metaParser.getType().getFieldList();
        List<ColumnInfo> infos = new ArrayList<>(dataTypeFields.size());
        for (int i = 0; i < dataTypeFields.size(); i++) {
            DataTypeField field = dataTypeFields.get(i);
            ColumnInfo info = new ColumnInfo();

            // The sequence is the field's own index as text, not the loop position. Name and type
            // name are lower-cased with the English locale, so a field Number of type STRING gives
            // number and string.
            info.setColumnSeq(String.valueOf(field.getIndex()));
            info.setColumnName(field.getName().toLowerCase(Locale.ENGLISH));
            info.setColumnType(field.getType().getTypeName().name().toLowerCase(Locale.ENGLISH));

            // A field with no matching property leaves alias, reference and type description
            // unset.
            buildColumnInfo(propertyMap.get(field.getName()), info);
            infos.add(info);
        }

        return infos;
    }

    @Override
    public FormAttribute getFormAttribute() {
        return formAttribute;
    }

    @Override
    public boolean isAllowTableScanTag(TableScanTag tableScanTag) {
        // Entity tables accept no table scan tag.
        return false;
    }

    @Override
    public void validate() {
        IDataEntityType entityType = IDataEntityTypeProvider.get().load(name);
        if (entityType.getAlias() == null || entityType.getAlias().trim().isEmpty()) {
            throw Exceptions.of(ErrorCode.EntityMissPhysicalTable, name);
        }
    }

    private void buildColumnInfo(IDataEntityProperty property, ColumnInfo info) {
        if (property == null) {
            return;
        }

        // The alias prefers the localized display name and falls back to the property name.
        String alias = property.getName();
        if (property.getDisplayName() != null && property.getDisplayName().getLocaleValue() != null) {
            alias = property.getDisplayName().getLocaleValue();
        }
        info.setColumnAlias(alias);

        // Branches are tested in order and the first match wins, so SubEntryProp is checked before
        // EntryProp. The reference joins the grandparent, parent and property names with dots, for
        // example a.b.c.
        if (property instanceof SubEntryProp) {
            List<String> name = new ArrayList<>(3);
            name.add(property.getParent().getParent().getName());
            name.add(property.getParent().getName());
            name.add(property.getName());
            info.setColumnReference(String.join(".", name));
            info.setColumnTypeDesc(String.valueOf(FieldType.SUB_ENTRY.code));
        } else if (property instanceof EntryProp) {
            List<String> name = new ArrayList<>(2);
            name.add(property.getParent().getName());
            name.add(property.getName());
            info.setColumnReference(String.join(".", name));
            info.setColumnTypeDesc(String.valueOf(FieldType.ENTRY.code));
        } else if (property instanceof BasedataProp) {
            info.setColumnReference(((BasedataProp) property).getBaseEntityId());
            info.setColumnTypeDesc(String.valueOf(FieldType.BASE_DATA.code));
        } else if (property instanceof MulBasedataProp) {
            info.setColumnReference(((MulBasedataProp) property).getBaseEntityId());
            info.setColumnTypeDesc(String.valueOf(FieldType.MULTIPLE_BASE_DATA.code));
        } else if (property instanceof IBasedataField) {
            info.setColumnReference(((IBasedataField) property).getBaseEntityId());
            info.setColumnTypeDesc(String.valueOf(FieldType.BASE_DATA.code));
        }
    }

    /**
     * Codes written into ColumnInfo type descriptions as decimal text, so ENTRY gives "3". Only
     * BASE_DATA, MULTIPLE_BASE_DATA, ENTRY and SUB_ENTRY are used in this class.
     */
    enum FieldType {
        BASE_DATA(0, "BASE_DATA"),

        MULTIPLE_BASE_DATA(1, "MULTIPLE_BASE_DATA"),

        MULTIPLE_CLASS_BASE_DATA(2, "MULTIPLE_CLASS_BASE_DATA"),

        ENTRY(3, "ENTRY"),

        SUB_ENTRY(4, "SUB_ENTRY"),

        COMMON_MULTIPLE_LANGUAGE(5, "COMMON_MULTIPLE_LANGUAGE"),

        MULTIPLE_LANGUAGE(6, "MULTIPLE_LANGUAGE"),

        REFERENCE_PARENT(98, "REFERENCE_PARENT"),

        UNKNOWN(99, "UNKNOWN");

        private final int code;

        private final String localName;

        FieldType(Integer code, String localName) {
            this.code = code;
            this.localName = localName;
        }

        public Integer getCode() {
            return code;
        }

        /**
         * Lower-cases using the default locale, so BASE_DATA gives base_data.
         */
        public String getLocalName() {
            return localName.toLowerCase();
        }
    }
}
