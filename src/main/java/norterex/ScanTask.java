/*
 * Background job that reads the worktree of one root, counts what its status scan visits, and
 * reports the resolved ref name, the count and the worktree through the Acceptor callback.
 * Scanning may queue more roots in refreshParents. When the SCAN_COLLECTED_ROOTS flag is on, those
 * roots are scanned in turn and their counts added. A failure on the first root reports nulls and
 * zero, while a CancelledException returns without any callback.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class ScanTask implements Runnable {

    public ScanTask(
            @NotNull Path root,
            @NotNull ClientEnvironmentFactory environmentFactory,
            @NotNull Acceptor callback) {
        this.root = root;
        this.environmentFactory = environmentFactory;
        this.callback = callback;
    }

    @Override
    public void run() {
        int files = 0;
        List<Path> refreshParents = new ArrayList<>();

        // First, process the current root.

        String path;
        Worktree worktree;
        // try-with-resources closes this client environment before any collected root is opened,
        // so run holds at most one open at a time.
        try (GitRepository proxy = this.environmentFactory.createClientEnvironment(new ClientOptions(this.root))) {
            PooledRepository repo = proxy.getRepository();
            Repository2 core = repo.getRepository();
            worktree = Worktree.fromRepo(core);
            if (worktree == null) {
                // A root without a worktree is reported as (null, 0, null), the same result a Git
                // or ref failure gives.
                this.callback.accept(null, 0, null);
                return;
            }

            path = NoteRefs.resolve(core, true).getName();
            files += this.scanTree(repo, proxy, refreshParents);

        } catch (CancelledException ce) {
            return;

        } catch (GitException | RefException ge) {
            WorktreeManager.log.errorMessage(ge.getMessage());
            this.callback.accept(null, 0, null);
            return;
        }

        // Then, process the roots collected while scanning, if enabled.

        boolean run = FeatureFlags.SCAN_COLLECTED_ROOTS.isEnabled();
        // The list works as a FIFO queue. Each scan can append further roots, so the loop runs
        // until none remain, and a GitException on a collected root is only logged as a warning.
        while (refreshParents.size() >= 1 && run) {
            Path parent = refreshParents.removeFirst();
            try (GitRepository proxy2 = this.environmentFactory.createClientEnvironment(new ClientOptions(parent))) {
                PooledRepository repo = proxy2.getRepository();
                files += this.scanTree(repo, proxy2, refreshParents);
            } catch (CancelledException ce) {
                return;
            } catch (GitException ge) {
                WorktreeManager.log.warn(ge.getMessage());
            }
        }

        this.callback.accept(path, files, worktree);
    }

    public void cancel() {
        this.cancelled = true;
    }

    /**
     * Returns the Counter's value after the scanner has driven the visitor. The visitor also
     * receives this task and the queue, so it can append roots for run to process.
     */
    private int scanTree(@NotNull PooledRepository repo, @NotNull GitRepository proxy, @NotNull List<Path> refreshParents) {
        ScanOptions options = new ScanOptions(false);
        ScanContext context = new ScanContext(repo, proxy.getGitExecutable(), options);
        ScanSpec spec = ScanSpec.of(ContextRef.CURRENT, AccessMode.STATUS);
        StatusScanner scanner = StatusScanner.createScanner(spec, context);
        Counter counter = new Counter();
        ScanFilter filter = new ScanFilter(spec.getScope(), false);
        ResolveVisitor visitor = new ResolveVisitor(this, counter, refreshParents, repo);
        scanner.scan(filter, visitor);
        return counter.get();
    }

    private final @NotNull Path root;
    private final @NotNull ClientEnvironmentFactory environmentFactory;
    private final @NotNull Acceptor callback;
    volatile boolean cancelled;
}
