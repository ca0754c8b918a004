// Stands in for the host platform's job context type (what kd.bos.algox.JobSession.getContext() returns).
package kd.bos.algox;

/**
 * Jobs run in this process, so the region only names where they would run.
 */
public class JobContext {

    private String region;

    public void setRegion(String region) {
        this.region = region;
    }
}
