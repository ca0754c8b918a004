// Stands in for the host platform's class kd.bos.logging.LogFactory; it logs through java.util.logging.
package kd.bos.logging;

import java.util.logging.Logger;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return logger::info;
    }
}
