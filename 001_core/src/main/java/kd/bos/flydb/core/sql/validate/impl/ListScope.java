/*
 * Resolves column names and expands star selections for a scope whose sources are an ordered list
 * of aliased child namespaces. Children are registered through addChild, and lookupScopeChild then
 * searches them in two stages before handing the identifier to the parent scope. expanderStar uses
 * that lookup for qualified stars such as t1.*, or walks every child for a plain *. It turns each
 * non-struct leaf field into a SqlIdentifier and records that leaf's type with the validator.
 */
package kd.bos.flydb.core.sql.validate.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeField;
import kd.bos.flydb.core.sql.util.DataTypeSearchTrie;
import kd.bos.flydb.core.sql.util.ListUtil;
import kd.bos.flydb.core.sql.validate.ScopeChild;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorNamespace;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

public abstract class ListScope extends DelegateScope {

    /**
     * Children in registration order; both lookup stages and plain-star expansion iterate this
     * list, so column order in SELECT * follows the order children were added.
     */
    private final List<ScopeChild> children = new ArrayList<>();

    public ListScope(SqlValidatorScope parent, SqlValidator validator, SqlNode node) {
        super(parent, validator, node);
    }

    @Override
    public SqlIdentifier fullyQualifyTable(SqlIdentifier sqlIdentifier) {
        return null;
    }

    @Override
    public SqlIdentifier fullyQualifyColumn(SqlIdentifier sqlIdentifier) {
        return null;
    }

    @Override
    public void addChild(String alias, SqlValidatorNamespace namespace) {
        // The index is the current size, so the first child gets 0, the next 1, and so on,
        // matching its position in the list.
        children.add(new ScopeChild(children.size(), alias, namespace));
    }

    public List<String> getChildrenNameList() {
        return children.stream().map(ScopeChild::getAlias).collect(Collectors.toList());
    }

    @Override
    public List<LookupPath> lookupScopeChild(SqlIdentifier sqlIdentifier) {
        List<LookupPath> list = new ArrayList<>(children.size());

        //从child中找名字 如 存在别名 SELECT id FROM test t1
        for (ScopeChild child : children) {
            // First stage roots the trie at the alias, so an identifier must start with it: for
            // SELECT t1.id FROM test t1 the names [t1, id] match child t1. Every matching child is
            // collected, not just the first.
            DataTypeSearchTrie trie = DataTypeSearchTrie.build(null, child.getAlias(), child.getNs().getDataType());
            DataTypeSearchTrie match = trie.search(sqlIdentifier.getNames());
            if (match != null) {
                list.add(new LookupPath(child, match.getValue(), match.path()));
            }
        }

        if (list.isEmpty()) {
            //从child的类型中找名字，如 SELECT id FROM (SELECT * from test) t1
            for (ScopeChild child : children) {
                DataType dataType = child.getNs().getDataType();
                if (dataType.isStruct()) {
                    for (DataTypeField dataTypeField : dataType.getFieldList()) {
                        DataTypeSearchTrie trie = DataTypeSearchTrie.build(null, dataTypeField.getName(), dataTypeField.getType());
                        DataTypeSearchTrie match = trie.search(sqlIdentifier.getNames());
                        if (match != null) {
                            // Second stage roots the trie at a field name, so [id] matches field
                            // id of child t1. The alias is prepended to the stored path, giving
                            // [t1, id], the same form as a first-stage match.
                            List<String> path = new ArrayList<>(match.path().size() + 1);
                            path.add(child.getAlias());
                            path.addAll(match.path());
                            list.add(new LookupPath(child, match.getValue(), path));
                        }
                    }
                }
            }
        }

        // The parent scope is asked only when neither stage found a match; one or more local
        // matches are returned as-is, and a caller treats several as ambiguous.
        if (list.isEmpty()) {
            //从上级父类Scope中寻找
            return super.lookupScopeChild(sqlIdentifier);
        }

        return list;
    }

    //返回有效计算的列名 (可能有多个字段) 如 SELECT * 返回所有列名，如 SELECT t1.* 返回t1中的全部列名
    @Override
    public SqlNode expanderStar(SqlIdentifier identifier) {
        SqlNodeList nodeList = new SqlNodeList(identifier.getPosition());

        // 例如ID. *拥有很多路径
        // 例如 t1.t2.t3.*
        // 他可以拆分为 Table(t1,t2) + Column(t3.*)
        // 或者拆分为 Table(t1.t2.t3)
        if (!identifier.isSimpleStar()) {

            //检查Identifier是否有以下非法格式 如 拓扑+* id.*.* 不合法 id.*.id 不合法
            List<String> names = identifier.getNames();
            // Allows "*" only as the final segment: t1.* passes, while id.*.id or id.*.* throw
            // SyntaxError2 with the joined name.
            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).equals("*")) {
                    if (names.size() <= i + 1) {
                        break; //是最后一个
                    } else {//这段不是最后一个但是有* 错了 要么a.b.c.* a.*
                        throw Exceptions.of(ErrorCode.SyntaxError2, String.join(".", names));
                    }
                }
            }

            //尝试从自身寻找
            List<LookupPath> lookupPathList = lookupScopeChild(identifier);
            // The qualifier must resolve to exactly one source; more than one is ColumnAmbiguous
            // and none is ColumnNotExist.
            if (lookupPathList.size() > 1) {
                throw Exceptions.of(ErrorCode.ColumnAmbiguous, identifier.getPosition(), identifier.toString());
            } else if (lookupPathList.size() == 0) {
                throw Exceptions.of(ErrorCode.ColumnNotExist, identifier.getPosition(), identifier.toString());
            } else {
                LookupPath lookupPath = lookupPathList.get(0);
                // names still ends with "*" here; the first expandDataTypeField call strips it, so
                // t1.* over fields {id, name} yields t1.id and t1.name.
                expandDataType(nodeList, names, lookupPath.dataType);
                return nodeList;
            }
        } else {
            // For a plain star, each child contributes its fields prefixed with its alias, for
            // example t1.id, t1.name, t2.code.
            for (ScopeChild child : children) {
                expandDataType(nodeList, Lists.newArrayList(child.getAlias()), child.getNs().getDataType());
            }
        }
        return nodeList;
    }

    private void expandDataType(SqlNodeList sqlNodeList, List<String> parentName, DataType dataType) {
        if (dataType.isStruct()) {
            for (DataTypeField dataTypeField : dataType.getFieldList()) {
                expandDataTypeField(sqlNodeList, parentName, dataTypeField);
            }
        } else {
            // A star target that is not a struct has no fields to list, so this is reported as an
            // internal error, not a user error.
            throw Exceptions.of(ErrorCode.InnerUnexpected_NamespaceRequireStructType);
        }
    }

    private void expandDataTypeField(SqlNodeList sqlNodeList, List<String> parent, DataTypeField field) {
        DataType dataType = field.getType();

        // Removes the trailing "*" in place from the list passed in. Only the first call sees it,
        // because later sibling fields receive the same list with the star already gone.
        if (parent.get(parent.size() - 1).equals("*")) {
            parent.remove(parent.size() - 1);
        }

        // A struct field's path becomes the parent for its own fields, so nested struct a with
        // field b under t1 yields t1.a.b.
        List<String> namePath = ListUtil.concatList(parent, field.getName());

        if (dataType.isStruct()) {
            for (DataTypeField dataTypeField : dataType.getFieldList()) {
                expandDataTypeField(sqlNodeList, namePath, dataTypeField);
            }
        } else {
            // Only leaves become identifiers, and each one carries the list's position. Its type
            // is registered with the validator so later validation can read the leaf's type.
            SqlIdentifier identifier = new SqlIdentifier(sqlNodeList.getPosition(), namePath);
            sqlNodeList.add(identifier);
            this.getSqlValidator().setValidateNodeType(identifier, dataType);
        }
    }
}
