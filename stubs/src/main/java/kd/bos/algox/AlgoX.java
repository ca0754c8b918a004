// Stands in for the host platform's class kd.bos.algox.AlgoX (entry to the data-flow API).
package kd.bos.algox;

public final class AlgoX {

    private AlgoX() {
    }

    public static JobSession createSession(String jobName) {
        return new JobSession(jobName);
    }
}
