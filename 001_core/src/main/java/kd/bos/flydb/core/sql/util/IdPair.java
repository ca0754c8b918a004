/*
 * Pair of two final references with value equality. Two pairs are equal when the classes match
 * exactly and both sides are equal, with nulls allowed. The hash combines both sides, so pairs
 * work as map keys or set members.
 */
package kd.bos.flydb.core.sql.util;

import com.google.common.base.Objects;

public class IdPair<K, V> {

    public final K left;
    public final V right;

    public IdPair(K left, V right) {
        this.left = left;
        this.right = right;
    }

    public static <K, V> IdPair<K, V> of(K k, V v) {
        return new IdPair<>(k, v);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        IdPair<?, ?> idPair = (IdPair<?, ?>) o;
        return Objects.equal(left, idPair.left) && Objects.equal(right, idPair.right);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(left, right);
    }
}
