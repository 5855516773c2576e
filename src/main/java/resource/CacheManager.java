package resource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide cache of values kept by key for the open project; cleared when it is destroyed.
 */
public class CacheManager {

    private static CacheManager instance;

    private final Map<String, Object> caches = new ConcurrentHashMap<>();

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public void clear() {
        caches.clear();
    }
}
