package resource;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide list of resources to release when a project is destroyed.
 */
public class ResourceManager {

    private static ResourceManager instance;

    private final List<Resource> resources = new ArrayList<>();

    public static synchronized ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public synchronized void add(Resource resource) {
        resources.add(resource);
    }

    /**
     * Releases every resource added and forgets them.
     */
    public synchronized void releaseAll() {
        for (Resource resource : resources) {
            resource.release();
        }
        resources.clear();
    }
}
