package riversdk.stub.server;

/**
 * Stand-in server paths that the SDK's start requests.
 */
final class StartPaths {

    private StartPaths() {
    }

    static void register(StubServer server) {
    }
}
