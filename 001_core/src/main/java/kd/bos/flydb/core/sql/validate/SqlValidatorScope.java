/*
 * Declares a name-resolution scope over a syntax node. Children are added as alias and namespace
 * pairs. Identifiers are qualified as tables or columns, lookups return the matching children, and
 * star identifiers are expanded into nodes.
 */
package kd.bos.flydb.core.sql.validate;

import java.util.List;

import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;

public interface SqlValidatorScope {
    SqlValidator getSqlValidator();

    SqlNode getSqlNode();

    void addChild(String alias, SqlValidatorNamespace ns);

    <T extends SqlValidatorScope> boolean isWrapper(Class<T> clazz);

    <T extends SqlValidatorScope> T wrapper(Class<T> clazz);
    /**
     * 完全限定Table
     *
     * @param sqlIdentifier SqlIdentifier
     * @return 完全限定的SqlIdentifier
     */
    SqlIdentifier fullyQualifyTable(SqlIdentifier sqlIdentifier);
    /**
     * 完全限定SqlIdentifier
     *
     * @param sqlIdentifier SqlIdentifier
     * @return 完全限定的SqlIdentifier
     */
    SqlIdentifier fullyQualifyColumn(SqlIdentifier sqlIdentifier);

    /**
     * Each result pairs a matched child with a data type and a name path.
     */
    List<LookupPath> lookupScopeChild(SqlIdentifier sqlIdentifier);

    SqlNode expanderStar(SqlIdentifier sqlIdentifier);

    /**
     * A plain holder with public, non-final fields, so any holder of a LookupPath can reassign
     * them.
     */
    class LookupPath {
        public ScopeChild child;
        public DataType dataType;
        public List<String> path;

        public LookupPath(ScopeChild child, DataType dataType, List<String> path) {
            this.child = child;
            this.dataType = dataType;
            this.path = path;
        }
    }
}
