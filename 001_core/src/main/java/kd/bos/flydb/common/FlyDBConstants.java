package kd.bos.flydb.common;

public final class FlyDBConstants {

    private FlyDBConstants() {
    }

    /**
     * The name scoped by this server's region (the system value of AlgoXRegion).
     */
    public static String getKeyWithRegion(String name) {
        // Example: name "jobs" with the region left at its default gives "jobs:default".
        return name + ':' + ServerConfig.getSysConfiguration().getString(ServerOption.AlgoXRegion);
    }
}
