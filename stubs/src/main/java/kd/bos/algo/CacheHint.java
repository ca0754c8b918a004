// Stands in for the host platform's class kd.bos.algo.CacheHint (how a result cache is opened).
package kd.bos.algo;

import java.io.Serializable;

public class CacheHint implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cacheId;

    public String getCacheId() {
        return cacheId;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }
}
