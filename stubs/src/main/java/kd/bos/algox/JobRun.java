// Part of the stand-in for the host platform's AlgoX engine: the state of one commit of a job.
package kd.bos.algox;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Computes each data set of the plan at most once per commit and enforces the deadline, which
 * is checked for every row that moves.
 */
final class JobRun {

    private final String jobName;

    private final int timeout;

    private final TimeUnit unit;

    private final long deadline;

    private final Map<DataSetX, List<Object[]>> computed = new IdentityHashMap<>();

    JobRun(String jobName, int timeout, TimeUnit unit) {
        this.jobName = jobName;
        this.timeout = timeout;
        this.unit = unit;
        // A timeout of zero or less sets no limit.
        this.deadline = timeout > 0 ? System.nanoTime() + unit.toNanos(timeout) : 0L;
    }

    List<Object[]> rows(DataSetX dataSet) {
        List<Object[]> rows = computed.get(dataSet);
        if (rows == null) {
            check();
            rows = dataSet.compute(this);
            computed.put(dataSet, rows);
        }
        return rows;
    }

    void check() {
        if (timeout > 0 && System.nanoTime() - deadline > 0) {
            throw new RunningTimeoutException("job " + jobName + " ran past its timeout of " + timeout + " " + unit);
        }
    }
}
