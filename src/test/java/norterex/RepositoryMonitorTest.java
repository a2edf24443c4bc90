package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Stream;

import com.miratra.norterex.SettingsSource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RepositoryMonitorTest {
	@TempDir
	Path dir;

	private final BlockingQueue<Boolean> reports = new LinkedBlockingQueue<>();
	private final BlockingQueue<Collection> paths = new LinkedBlockingQueue<>();
	private TestRepository repository;
	private RepositoryRoot root;
	private RepositoryMonitor monitor;
	private final AtomicInteger active = new AtomicInteger();
	private final AtomicInteger maxActive = new AtomicInteger();

	@BeforeEach
	void startMonitor() throws Exception {
		repository = TestRepository.create(dir);
		repository.write("a.txt", "a");
		repository.commit("first");
		final Executor executor = Executors.newCachedThreadPool();
		final MonitorConfig config = MonitorConfig.create(dir, new Object(), new SettingsSource(null, () -> null), "test-", executor);
		// The callback parks 20 ms while counting itself as active, so two overlapping calls would
		// raise maxActive above 1.
		monitor = new RepositoryMonitor((commonObjects, changed, adminRoot) -> {
			maxActive.accumulateAndGet(active.incrementAndGet(), Math::max);
			LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(20));
			active.decrementAndGet();
			paths.add(changed);
			reports.add(commonObjects);
		},
				SetFilter.IDENTITY, executor, config, config);
		root = new RepositoryRoot(repository.getRoot(), ContextRef.ROOT, null);
		monitor.startMonitoring(root);
		// Gives the monitor time to start watching before a test changes files.
		Thread.sleep(1000);
	}

	@AfterEach
	void stopMonitor() {
		monitor.stopMonitoring(root);
	}

	/** A branch made by another process is reported as a change of the commits of the monitored repository. */
	@Test
	void branchMadeOutsideIsReported() throws Exception {
		repository.git("branch", "other");

		Boolean commonObjects;
		do {
			commonObjects = reports.poll(10, TimeUnit.SECONDS);
		}
		while (Boolean.FALSE.equals(commonObjects));
		assertEquals(Boolean.TRUE, commonObjects);
	}

	/** A file of the working tree changed by another process is reported with its path. */
	@Test
	void fileChangedOutsideIsReported() throws Exception {
		repository.write("a.txt", "changed");

		assertEquals(Set.of(new RefreshEvent(FilePath.of("a.txt"), AccessMode.DEFAULT)), Set.copyOf(paths.poll(10, TimeUnit.SECONDS)));
	}

	/** Folders made and removed at once, as by a build, leave the monitor running: a later change is still reported. */
	@Test
	void changeAfterPassingFoldersIsReported() throws Exception {
		for (int i = 0; i < 50; i++) {
			for (String folder : List.of("a/x", "a/y", "b/x", "b/y")) {
				Files.createDirectories(dir.resolve("tmp").resolve(folder));
			}
			try (Stream<Path> files = Files.walk(dir.resolve("tmp"))) {
				// Reverse order deletes the children before their parent folders.
				files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		repository.write("a.txt", "changed");

		final RefreshEvent changed = new RefreshEvent(FilePath.of("a.txt"), AccessMode.DEFAULT);
		Collection reported;
		do {
			reported = paths.poll(10, TimeUnit.SECONDS);
		}
		while (reported != null && !reported.contains(changed));
		assertNotNull(reported);
	}

	/** A burst of changes is handed on in batches, one after the other, until each change has been reported. */
	@Test
	void burstOfChangesIsReportedInBatches() throws Exception {
		for (int i = 0; i < 100; i++) {
			repository.write("f" + i + ".txt", "new");
		}

		final Set<Object> reported = new HashSet<>();
		// Ends once 100 distinct events have arrived. A timeout returns null, and addAll(null)
		// throws.
		while (reported.size() < 100) {
			reported.addAll(paths.poll(10, TimeUnit.SECONDS));
		}
		// The batches were handed on one at a time, never overlapping.
		assertEquals(1, maxActive.get());
	}

	/**
	 * A branch made while a job runs is not reported during the job: the monitor stopped for the job of its window hands
	 * it on when resumed, the monitor of another window reports it when the job's pause ends.
	 */
	@Test
	void branchMadeDuringJobComesAfterIt() throws Exception {
		// While stopped, the monitor reports nothing; resume returns the changes made in between.
		monitor.stop(root);
		repository.git("branch", "own");
		Thread.sleep(1000);
		assertNull(reports.poll());
		assertTrue(monitor.resume(root, Set.of()).hasCommitChanges());

		// Pausing the path holds back reports for it until resume, after which the branch is
		// reported.
		FileRefresher.pause(repository.getRoot());
		repository.git("branch", "other");
		Thread.sleep(1000);
		assertNull(reports.poll());
		FileRefresher.resume(repository.getRoot());
		assertEquals(Boolean.TRUE, reports.poll(10, TimeUnit.SECONDS));
	}
}
