// Stands in for the host platform's interface kd.bos.algox.Collector (where a reduce function emits rows).
package kd.bos.algox;

public interface Collector {

    void collect(RowX row);
}
