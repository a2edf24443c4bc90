package norterex;

/**
 * Frees what a closed repository left behind: its graph and file data go with a garbage collection in the background.
 */
final class ResourceCleaner {
    private ResourceCleaner() {
    }

    static void cleanUp() {
        final Thread thread = new Thread(System::gc, "repository-cleanup");
        thread.setDaemon(true);
        thread.start();
    }
}
