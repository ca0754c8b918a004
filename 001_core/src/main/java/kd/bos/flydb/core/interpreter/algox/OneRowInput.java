/*
 * Supplies one fixed row as a data source: createIterator wraps the given value array in a
 * one-element list, so each call yields that same array instance, and close has nothing to
 * release.
 */
package kd.bos.flydb.core.interpreter.algox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.CustomizedInput;
import kd.bos.algo.RowMeta;

public class OneRowInput implements CustomizedInput {
    private final RowMeta rowMeta;
    private final Object[] data;
    public OneRowInput(RowMeta rowMeta, Object[] data){
        this.rowMeta = rowMeta;
        this.data = data;
    }

    @Override
    public Iterator<Object[]> createIterator() {
        List<Object[]> datas = new ArrayList<>();
        datas.add(data);
        return datas.iterator();
    }

    @Override
    public void close() {

    }

    @Override
    public RowMeta getRowMeta() {
        return rowMeta;
    }
}
