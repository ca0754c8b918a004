/*
 * Holds two values of any types and compares pairs by both values. zip pairs two lists position by
 * position into a read-only view. The view builds each Pair on demand from the source lists rather
 * than copying them, so the source lists must stay valid while the view is used.
 */
package kd.bos.flydb.core.sql.util;

import java.util.AbstractList;
import java.util.List;
import java.util.Objects;

public final class Pair<T, V> {
    T type;
    V value;

    public Pair(T type, V value) {
        this.type = type;
        this.value = value;
    }

    /**
     * Defaults to strict mode, so lists of different sizes are rejected.
     */
    public static <K, V> List<Pair<K,V>> zip(List<? extends K> ts, List<? extends V> vs) {
        return zip(ts, vs, true);
    }

    public static <K, V> List<Pair<K,V>> zip(List<? extends K> ts, List<? extends V> vs, boolean strict) {
        int size;
        // Strict mode throws AssertionError on unequal sizes. Otherwise the shorter list sets the
        // size, so lists of sizes 3 and 5 give a view of 3 pairs.
        if(strict) {
            if (ts.size() != vs.size()) {
                throw new AssertionError();
            }
            size = ts.size();
        } else {
            size = Math.min(ts.size(), vs.size());
        }
        return new ZipList<>(ts, vs, size);
    }

    public static <T1,T2> Pair<T1,T2> of(T1 type, T2 value) {
        return new Pair<>(type, value);
    }

    public T getType() {
        return type;
    }

    public V getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass instead of using instanceof gives the same result here because Pair
        // is final.
        if (o == null || getClass() != o.getClass()) return false;

        final Pair<?, ?> pair = (Pair<?, ?>) o;

        return Objects.equals(type, pair.type) && Objects.equals(value, pair.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, value);
    }

    private static class ZipList<K, V> extends AbstractList<Pair<K, V>> {
        private final List<? extends K> ts;
        private final List<? extends V> vs;
        private final int size;

        ZipList(List<? extends K> ts, List<? extends V> vs, int size) {
            this.ts = ts;
            this.vs = vs;
            this.size = size;
        }

        @Override
        public Pair<K, V> get(int index) {
            // A fresh Pair is built on every call, so later changes to the source lists show
            // through the view and repeated calls return equal but distinct objects.
            return Pair.of(
                    ts.get(index),
                    vs.get(index));
        }

        @Override
        public int size() {
            return size;
        }
    }
}
