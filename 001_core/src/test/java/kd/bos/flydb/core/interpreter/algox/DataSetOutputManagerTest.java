/*
 * Registers two random keys, one whose expiry passed a second ago and one that expires in an hour.
 * Only the first is expected from listExpiredKeys, and it should be gone after unregister. Both
 * keys are unregistered in finally.
 */
package kd.bos.flydb.core.interpreter.algox;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Against the Redis on 127.0.0.1:6379.
 */
public class DataSetOutputManagerTest {

    @Test
    public void onlyOutputsPastTheirExpiryAreListed() {
        String expired = UUID.randomUUID().toString();
        String alive = UUID.randomUUID().toString();
        DataSetOutputManager.register(expired, System.currentTimeMillis() - 1000);
        // 3600_000 ms is one hour.
        DataSetOutputManager.register(alive, System.currentTimeMillis() + 3600_000);
        try {
            List<String> keys = DataSetOutputManager.listExpiredKeys();
            assertTrue(keys.contains(expired));
            assertFalse(keys.contains(alive));

            DataSetOutputManager.unregister(expired);
            assertFalse(DataSetOutputManager.listExpiredKeys().contains(expired));
        } finally {
            DataSetOutputManager.unregister(expired);
            DataSetOutputManager.unregister(alive);
        }
    }
}
