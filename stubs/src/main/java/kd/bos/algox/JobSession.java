// Stands in for the host platform's class kd.bos.algox.JobSession (a data-flow job, run in memory on commit).
package kd.bos.algox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.CustomizedInput;
import kd.bos.algo.CustomizedOutput;

/**
 * The data sets made from this session form a lazy plan. Nothing runs until commit, which pulls
 * the rows from the inputs through every operation into each attached output.
 */
public class JobSession {

    private final String name;

    private final JobContext context = new JobContext();

    private final List<DataSetX> outputData = new ArrayList<>();

    private final List<CustomizedOutput> outputs = new ArrayList<>();

    JobSession(String name) {
        this.name = name;
    }

    public JobContext getContext() {
        return context;
    }

    /**
     * The rows of all inputs, one after another; the row meta is the first input's. Each input is
     * closed once it has been read.
     */
    public DataSetX fromInput(CustomizedInput... inputs) {
        if (inputs.length == 0) {
            throw new IllegalArgumentException("fromInput needs at least one input");
        }
        return new DataSetX.Step(this, inputs[0].getRowMeta(), run -> {
            List<Object[]> rows = new ArrayList<>();
            for (CustomizedInput input : inputs) {
                try {
                    Iterator<Object[]> iterator = input.createIterator();
                    while (iterator.hasNext()) {
                        run.check();
                        rows.add(iterator.next());
                    }
                } finally {
                    input.close();
                }
            }
            return rows;
        });
    }

    void addOutput(DataSetX dataSet, CustomizedOutput output) {
        outputData.add(dataSet);
        outputs.add(output);
    }

    /**
     * Runs the whole plan in the calling thread and fills the outputs before returning. Past the
     * timeout it stops with RunningTimeoutException, and an output not yet finished is not closed.
     */
    public void commit(int timeout, TimeUnit unit) {
        JobRun run = new JobRun(name, timeout, unit);
        for (int i = 0; i < outputs.size(); i++) {
            List<Object[]> rows = run.rows(outputData.get(i));
            CustomizedOutput output = outputs.get(i);
            output.open();
            for (Object[] row : rows) {
                run.check();
                output.write(row);
            }
            output.close();
        }
    }
}
