/*
 * Mirrors a nested DataType as a tree keyed by field name, used to resolve a name path to a node
 * and its type. build makes a node for a type and, for struct types, a child per field
 * recursively, registering each child with its parent. search walks from this node along a key
 * path, matching keys case-insensitively. path rebuilds the key list from the root down to a node.
 */
package kd.bos.flydb.core.sql.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeField;

public class DataTypeSearchTrie {

    private final DataTypeSearchTrie parent;

    private final HashMap<String, DataTypeSearchTrie> children = new HashMap<>();

    private final String key;

    private final DataType value;

    public DataTypeSearchTrie(DataTypeSearchTrie parent, String key, DataType value) {
        this.parent = parent;
        this.key = key;
        this.value = value;
    }

    public void addChild(DataTypeSearchTrie child) {
        // A child with an existing key replaces the earlier one.
        children.put(child.key, child);
    }

    /**
     * Matching ignores case, so with keys "Name" and "NAME" whichever the map iterates first is
     * returned.
     */
    public DataTypeSearchTrie findChild(String key) {
        // DataType忽略大小写，先进行忽略大小写的匹配
        for (Map.Entry<String, DataTypeSearchTrie> trieEntry : children.entrySet()) {
            if (trieEntry.getKey().equalsIgnoreCase(key)) {
                return trieEntry.getValue();
            }
        }
        return children.get(key);
    }

    public DataTypeSearchTrie getParent() {
        return parent;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public DataTypeSearchTrie findRoot() {
        DataTypeSearchTrie p = this;
        while (!p.isRoot()) {
            p = p.parent;
        }
        return p;
    }

    public DataTypeSearchTrie search(List<String> keyPath) {
        DataTypeSearchTrie current = this;
        List<String> searchPath = new ArrayList<>(keyPath);

        // 有可能只查最后一个
        if (searchPath.size() == 1) {
            searchPath.add(0, current.key);
        }

        // 第一个元素不一定相同
        for (int i = 0; i < searchPath.size(); i++) {
            // On a match the walk moves to the child named by the next element; the loop index and
            // the current node advance together.
            if (current.key.equalsIgnoreCase(searchPath.get(i))) {
                // A leaf ends the walk and is the result only when the path is used up; ["t","a"]
                // at leaf a returns a, but ["t","a","b"] returns null.
                if (current.isLeaf()) {
                    if (searchPath.size() > i + 1) {
                        return null;
                    } else {
                        return current;
                    }
                }
                if (i + 1 == searchPath.size()) {
                    return current;
                }
                String nextKey = searchPath.get(i + 1);
                // A "*" after a matched key returns that node itself, so ["t","*"] yields t.
                if (nextKey.equals("*")) {
                    return current;
                }
                DataTypeSearchTrie child = current.findChild(nextKey);
                if (child != null) {
                    current = child;
                } else {
                    return null;
                }
            } else {
                // On a mismatch, a "*" returns the parent of the current node; any other
                // mismatched element is skipped without moving. So ["x","t","a"] from t skips "x"
                // and then finds a.
                if (searchPath.get(i).equals("*")) {
                    return current.parent;
                }
            }
        }
        // Reached when the path runs out with no match, such as a path whose keys never equal this
        // node's key.
        return null;
    }

    /**
     * Keys from the root down to this node, e.g. ["t","a"] for field a under root t.
     */
    public List<String> path() {
        DataTypeSearchTrie p = this;
        List<String> path = new ArrayList<>();
        path.add(p.key);
        while (!p.isRoot()) {
            p = p.parent;
            path.add(0, p.key);
        }
        return path;
    }

    public DataType getValue() {
        return value;
    }

    public static DataTypeSearchTrie build(DataTypeSearchTrie parent, String key, DataType value) {
        DataTypeSearchTrie trie = new DataTypeSearchTrie(parent, key, value);
        if (parent != null) {
            parent.addChild(trie);
        }
        // Only struct types get children, one per field in field-list order; every other type
        // becomes a leaf.
        if (value.isStruct()) {
            for (DataTypeField dataTypeField : value.getFieldList()) {
                build(trie, dataTypeField.getName(), dataTypeField.getType());
            }
        }
        return trie;
    }
}
