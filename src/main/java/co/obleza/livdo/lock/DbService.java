package co.obleza.livdo.lock;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored keys, kept in memory for the life of the process. The lock API's callbacks look keys
 * up off the main thread, so every method is synchronized.
 */
public class DbService {

    private static final ArrayList<Lock> keys = new ArrayList<>();

    public static synchronized void deleteAllKey() {
        keys.clear();
    }

    public static synchronized void saveKeyList(List<Lock> locks) {
        keys.addAll(locks);
    }

    /**
     * Returns the first stored key for the MAC, or null when none is stored.
     */
    public static synchronized Lock getKeyByLockmac(String lockmac) {
        for (Lock lock : keys) {
            if (lock.getLockMac() != null && lock.getLockMac().equals(lockmac)) {
                return lock;
            }
        }
        return null;
    }
}
