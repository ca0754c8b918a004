// Stands in for the host platform's class kd.bos.db.DBRoute (only the members flydb calls).
package kd.bos.db;

/**
 * The route key of an entity's database. Every route of this stand-in leads to the one in-memory database.
 */
public class DBRoute {
    private final String routeKey;

    private DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    public String getRouteKey() {
        return routeKey;
    }
}
