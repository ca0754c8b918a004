package kd.bos.flydb.common.config;

import kd.bos.flydb.common.AlgoXOption;
import kd.bos.flydb.common.ServerOption;
import kd.bos.flydb.common.SessionContextOption;

public final class Options {

    private Options() {
    }

    /**
     * The server, session or AlgoX option with this key, or null when none has it.
     */
    public static Option getOption(String key) {
        // Searched in this order, so a key shared by two groups resolves to the server option
        // first.
        for (Option[] options : new Option[][]{ServerOption.values(), SessionContextOption.values(), AlgoXOption.values()}) {
            for (Option option : options) {
                // A null key matches nothing and ends in null.
                if (option.key().equals(key)) {
                    return option;
                }
            }
        }
        return null;
    }
}
