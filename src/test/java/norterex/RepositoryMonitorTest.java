package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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
	private RefreshManager2 monitor;

	@BeforeEach
	void startMonitor() throws Exception {
		repository = TestRepository.create(dir);
		repository.write("a.txt", "a");
		repository.commit("first");
		final Executor executor = Executors.newCachedThreadPool();
		final MonitorConfig config = MonitorConfig.create(dir, new Object(), new SettingsSource(null, () -> null), "test-", executor);
		monitor = new RefreshManager2((commonObjects, changed, adminRoot) -> {
			paths.add(changed);
			reports.add(commonObjects);
		},
				SetFilter.IDENTITY, executor, config, config);
		root = new RepositoryRoot(repository.getRoot(), ContextRef.ROOT, null);
		monitor.startMonitoring(root);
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

	/**
	 * A branch made while a job runs is not reported during the job: the monitor stopped for the job of its window hands
	 * it on when resumed, the monitor of another window reports it when the job's pause ends.
	 */
	@Test
	void branchMadeDuringJobComesAfterIt() throws Exception {
		monitor.stop(root);
		repository.git("branch", "own");
		Thread.sleep(1000);
		assertNull(reports.poll());
		assertTrue(monitor.resume(root, Set.of()).hasCommitChanges());

		FileRefresher.pause(repository.getRoot());
		repository.git("branch", "other");
		Thread.sleep(1000);
		assertNull(reports.poll());
		FileRefresher.resume(repository.getRoot());
		assertEquals(Boolean.TRUE, reports.poll(10, TimeUnit.SECONDS));
	}
}
