/*
 * Exposes a Scanner as a data source: createIterator iterates whatever scan returns, close closes
 * the scanner, and getRowMeta converts the scanner's row type again on each call.
 */
package kd.bos.flydb.core.interpreter.algox;

import java.util.Iterator;

import kd.bos.algo.CustomizedInput;
import kd.bos.algo.RowMeta;
import kd.bos.flydb.core.schema.Scanner;

public class TableScanInput implements CustomizedInput {
    private Scanner scanner;

    public TableScanInput(Scanner scanner){
        this.scanner = scanner;
    }

    public TableScanInput(){
    }

    @Override
    public Iterator<Object[]> createIterator() {
        return scanner.scan().iterator();
    }

    @Override
    public void close() {
        scanner.close();
    }

    @Override
    public RowMeta getRowMeta() {
        return CompilerHelp.convertRowType(scanner.getRowType());
    }
}
