package norterex;

import java.nio.file.Path;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A handle on an opened repository, handed out by a pool: it counts its users, remembers when it was
 * used last and can be locked for exclusive work.
 */
public final class Repository3 {
    /** The directory of Git LFS below the Git directory. */
    public static final ContextRef LFS_DIR = ContextRef.of("lfs");

    /** Resolves a path as Git writes it in its files: absolute, or relative to the base directory. */
    @NotNull
    public static Path resolve(@NotNull Path base, @NotNull String path) {
        return base.resolve(path).normalize();
    }

    @NotNull
    private final Repository2 repository;
    private final ReentrantLock lock = new ReentrantLock();
    private int users;
    private long lastUsed;
    private boolean closed;
    @Nullable
    private GitConfig config;

    public Repository3(@NotNull Repository2 repository) {
        this.repository = repository;
        this.lastUsed = System.currentTimeMillis();
    }

    // Life cycle

    /** Fails when the handle has been closed. */
    public synchronized void ensureOpen() throws RepositoryException {
        if (closed) {
            throw new RepositoryException(getPath(), null, null, "Repository " + getPath() + " has been closed.");
        }
        users++;
        markUsed();
    }

    public synchronized boolean isOpen() {
        return !closed;
    }

    public synchronized void markUsed() {
        lastUsed = System.currentTimeMillis();
    }

    public synchronized long getLastUsed() {
        return lastUsed;
    }

    /** Gives the handle back; the pool may close it when nobody uses it anymore. */
    public synchronized void release() {
        if (users > 0) {
            users--;
        }
        markUsed();
    }

    public synchronized boolean isInUse() {
        return users > 0;
    }

    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        repository.close();
    }

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }

    // The repository

    @NotNull
    public Repository2 getRepository() {
        return repository;
    }

    @NotNull
    public Repository2 getStorage() {
        return repository;
    }

    @NotNull
    public Repository2 getImplementation() {
        return repository;
    }

    @NotNull
    public Repository2 getConfig2() {
        return repository;
    }

    @NotNull
    public Repository2 getRawRepository() {
        return repository;
    }

    /** The configuration of the repository, read when first needed. */
    @NotNull
    public synchronized GitConfig getConfig() {
        if (config == null) {
            config = GitConfig.forGitDir(repository.getCommonDir(), repository.getOptions());
        }
        return config;
    }

    @NotNull
    public ObjectIdFactory getIdFactory() {
        return repository.getRefMap();
    }

    @NotNull
    public ObjectIdFactory getObjectIdFactory() {
        return getIdFactory();
    }

    /** The working tree, or the Git directory of a bare repository. */
    @NotNull
    public Path getPath() {
        return repository.getRootDir();
    }

    @NotNull
    public Path getGitDir() {
        return repository.getAdminDir();
    }

    @Nullable
    public Path getWorkingTree() {
        return repository.getWorkingTree();
    }

    @Nullable
    public Path getWorkTree() {
        return getWorkingTree();
    }

    @NotNull
    public Path getDirectory() {
        return getPath();
    }

    public boolean hasWorkingTree() {
        return getWorkingTree() != null;
    }

    public boolean hasWorkTree() {
        return hasWorkingTree();
    }

    @Override
    public String toString() {
        return getPath().toString();
    }
}
