package norterex;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.NotDirectoryException;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * A running file monitor on the admin directory of a repository, and on its working tree when the root is one.
 */
public final class MonitorHandle {
    @NotNull private final Closeable watcher;

    MonitorHandle(@NotNull Closeable watcher) {
        this.watcher = watcher;
    }

    /**
     * Watches the admin paths (relative to root, resolved through the resolver) and tells the listener of each change
     * that the filter lets pass; files are watched through their directory.
     */
    @NotNull
    public static MonitorHandle create(@NotNull Path root, @NotNull AdminDirectories dirs, @NotNull List<?> adminPaths, @NotNull MonitorConfig config,
                                       @NotNull PathLinkResolver resolver, @NotNull AdminChangeFilter filter, @NotNull AdminChangeListener listener)
            throws GitException {
        final Map<WatchKey, ContextRef> watched = new ConcurrentHashMap<>();
        // a root other than the admin directory is a working tree: all its changes are reported
        final boolean workingTree = !root.equals(dirs.adminDir());
        final WatchService service;
        try {
            service = root.getFileSystem().newWatchService();
            try {
                for (Object adminPath : adminPaths) {
                    final ContextRef relative = (ContextRef) adminPath;
                    final Path path = resolver.resolveLink(ContextRef.resolve(root, relative), true);
                    if (Files.isDirectory(path)) {
                        register(service, path, relative, watched);
                    } else if (path.getParent() != null && Files.isDirectory(path.getParent()) && !relative.isRoot()) {
                        register(service, path.getParent(), relative.getParent(), watched);
                    }
                }
                if (workingTree) {
                    register(service, root, ContextRef.ROOT, watched);
                }
            } catch (IOException e) {
                service.close();
                throw e;
            }
        } catch (IOException e) {
            throw new GitException("Could not monitor " + root + ".", e);
        }

        final Thread thread = new Thread(() -> {
            try {
                while (true) {
                    final WatchKey key = service.take();
                    final ContextRef dir = watched.get(key);
                    for (WatchEvent<?> event : key.pollEvents()) {
                        if (dir == null || !(event.context() instanceof Path name)) {
                            continue;
                        }
                        final ContextRef relative = dir.child(name.toString());
                        final Path absolute = ((Path) key.watchable()).resolve(name);
                        final AccessMode kind = event.kind() == StandardWatchEventKinds.ENTRY_CREATE ? AccessMode.ADDED
                                                : event.kind() == StandardWatchEventKinds.ENTRY_DELETE ? AccessMode.DELETED : AccessMode.UPDATED;
                        if (kind == AccessMode.ADDED && Files.isDirectory(absolute)) {
                            try {
                                register(service, absolute, relative, watched);
                            } catch (IOException e) {
                                // a folder that cannot be watched (e.g. no watches left): the monitor goes on without it
                            }
                        }
                        if (!config.isPaused() && (workingTree || isAdminPath(relative, adminPaths)) && !filter.shallIgnore(relative, kind, absolute)) {
                            listener.changed(dirs.root(), dirs.adminDir(), absolute);
                        }
                    }
                    if (!key.reset()) {
                        watched.remove(key);
                    }
                }
            } catch (InterruptedException | ClosedWatchServiceException e) {
                // the monitor has been stopped
            }
        }, "admin-monitor " + root.getFileName());
        thread.setDaemon(true);
        thread.start();
        return new MonitorHandle(service);
    }

    private static boolean isAdminPath(@NotNull ContextRef path, @NotNull List<?> adminPaths) {
        for (Object adminPath : adminPaths) {
            if (((ContextRef) adminPath).contains(path)) {
                return true;
            }
        }
        return false;
    }

    private static void register(@NotNull WatchService service, @NotNull Path dir, @NotNull ContextRef relative,
                                 @NotNull Map<WatchKey, ContextRef> watched) throws IOException {
        // the watch of a deleted directory is no watch of the one created again under its name
        watched.keySet().removeIf(key -> !key.isValid());
        if (watched.containsValue(relative)) {
            return;
        }
        try {
            watched.put(dir.register(service, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE,
                                     StandardWatchEventKinds.ENTRY_MODIFY), relative);
            if (relative.getPathString().equals("objects") || relative.getPathString().equals(".git/objects")) {
                return;
            }
            try (Stream<Path> children = Files.list(dir)) {
                for (Path child : (Iterable<Path>) children::iterator) {
                    if (Files.isDirectory(child)) {
                        register(service, child, relative.child(child.getFileName().toString()), watched);
                    }
                }
            }
        } catch (NoSuchFileException | NotDirectoryException e) {
            // deleted meanwhile: nothing to watch
        }
    }

    /** Stops the monitor; no more changes are reported afterwards. */
    public void stop() throws IOException {
        watcher.close();
    }
}
