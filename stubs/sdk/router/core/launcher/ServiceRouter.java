package sdk.router.core.launcher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the service router: build(path).navigate() answers the service registered under
 * the path (register, for tests and the example), else null.
 */
public class ServiceRouter {
    private static final ServiceRouter INSTANCE = new ServiceRouter();
    private final Map<String, Object> services = new ConcurrentHashMap<>();

    private ServiceRouter() {
    }

    public static ServiceRouter getInstance() {
        return INSTANCE;
    }

    public void register(String path, Object service) {
        services.put(path, service);
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    /**
     * A route to one path.
     */
    public class Postcard {
        private final String path;

        Postcard(String path) {
            this.path = path;
        }

        public Object navigate() {
            return services.get(path);
        }
    }
}
