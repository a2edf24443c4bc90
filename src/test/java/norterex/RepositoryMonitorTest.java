package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.miratra.norterex.SettingsSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RepositoryMonitorTest {
	@TempDir
	Path dir;

	/** A branch made by another process is reported as a change of the commits of the monitored repository. */
	@Test
	void branchMadeOutsideIsReported() throws Exception {
		final TestRepository repository = TestRepository.create(dir);
		repository.write("a.txt", "a");
		repository.commit("first");
		final Executor executor = Executors.newCachedThreadPool();
		final MonitorConfig config = MonitorConfig.create(dir, new Object(), new SettingsSource(null, () -> null), "test-", executor);
		final BlockingQueue<Boolean> reports = new LinkedBlockingQueue<>();
		final RefreshManager2 monitor = new RefreshManager2((commonObjects, paths, adminRoot) -> reports.add(commonObjects),
				SetFilter.IDENTITY, executor, config, config);
		final RepositoryRoot root = new RepositoryRoot(repository.getRoot(), ContextRef.ROOT, null);
		monitor.startMonitoring(root);
		Thread.sleep(1000);

		repository.git("branch", "other");

		Boolean commonObjects;
		do {
			commonObjects = reports.poll(10, TimeUnit.SECONDS);
		}
		while (Boolean.FALSE.equals(commonObjects));
		assertEquals(Boolean.TRUE, commonObjects);
		monitor.stopMonitoring(root);
	}
}
