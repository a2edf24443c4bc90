/*
 * Opens a reftable stack from the tables.list file under a repository directory and answers
 * single-ref lookups, prefix scans and log walks across its tables. Tables are kept in list order,
 * and readTableList asserts that their update indexes rise strictly. Scans and log walks visit the
 * tables from last to first. Each query and compact runs through runExclusive, whose inUse flag
 * asserts that calls on one instance never nest.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReftableStore {

	private static final Logger log = LoggerFactory.getLogger("norterex.core.reftable");
	private @NotNull final List tables;
	private boolean inUse;

	@Nullable
	public static ReftableStore open(@NotNull final Path directoryRoot, @NotNull final ObjectIdFactory format) {
		final Path reftableTablesList = directoryRoot.resolve("reftable/tables.list");
		// Returns null when the stack has no tables.list, with no error.
		if (!Files.isRegularFile(reftableTablesList)) {
			return null;
		}

		return ReftableStore.readWithRetry(reftableTablesList, format);
	}

	@NotNull
	@SneakyThrows
	static ReftableStore readWithRetry(@NotNull final Path reftableTablesList,
			@NotNull final ObjectIdFactory format) {
		// Retry while a listed table cannot be opened
		ReadResult result = null;
		// Each attempt re-reads the whole list file, so a list that changed after a failed open is
		// picked up. After 1000 attempts in which some table would not open, it gives up.
		for (int i = 0; i < 1000; i++) {
			result = ReftableStore.readTableList(reftableTablesList, format);
			if (result.first != null) {
				@NotNull
				final ReftableStore pr = (ReftableStore) result.first;
				return pr;
			}
		}

		// result is non-null here because the loop runs at least once, and second holds the last
		// table path that failed to open.
		throw new RefException("Failed to read reftable file '" + result.second + "'");
	}

	private ReftableStore(@NotNull final List tables) {
		this.tables = tables;
	}

	public void lookupRef(@NotNull final String refName, @NotNull RefEntryListener listener)
			throws IOException {
		runExclusive(() -> {
			// getFirst throws NoSuchElementException when the list named no tables.
			final ReftableFile rx = (ReftableFile) tables.getFirst();
			final RefCollection rs = new RefCollection(refName, listener);

			// Gathers the entries of every table except the first into rs's pending map before the
			// first table is read for refName.
			rs.loadTables(tables);
			rx.readRefs(refName, rs);
			// Emits the pending names that were not already emitted while the first table was
			// read.
			rs.drain();
		});
	}

	public void findRef(@NotNull final String prefix, @NotNull final RefEntryListener listener) throws IOException {
		runExclusive(() -> {
			for (final ReftableFile rx : (List<ReftableFile>) Lists.reversed(tables)) {
				// Stops at the first table, counting from the end of the list, whose readRefs
				// returns true.
				if (rx.readRefs(prefix, listener))
					break;
			}
		});
	}

	public void iterateRefs(@NotNull final String ref, @NotNull final ReftableLogVisitor visitor)
			throws IOException {
		runExclusive(() -> {
			// One set for every table makes each update index reach the visitor at most once
			// across the whole stack.
			final Set seen = new HashSet<>();
			for (final ReftableFile rx : (List<ReftableFile>) Lists.reversed(tables)) {
				rx.readLog(ref, new DedupRefVisitor(this, seen, visitor));
			}
		});
	}

	/**
	 * Closes every table, logging a failed close and going on to the next. An IOException escaping
	 * runExclusive becomes an unchecked GitRuntimeException.
	 */
	public void compact() {
		try {
			runExclusive(() -> {
				for (final Object x : tables) {
					try {
						((ReftableFile) x).close();
					} catch (final IOException e) {
						log.warn(e.getMessage());
					}
				}
			});
		} catch (final IOException e) {
			throw new GitRuntimeException();
		}
	}

	private void runExclusive(final IoAction action)
			throws IOException {
		// A query started from inside another query's action fails this assertion.
		Assertions.assertTrue(!inUse);
		inUse = true;
		try {
			action.run();
		} finally {
			// Reset in finally, so a failed action does not block later calls.
			inUse = false;
		}
	}

	private static ReadResult readTableList(@NotNull final Path listFilePath,
			@NotNull final ObjectIdFactory factory) throws RefException {
		final Path root = listFilePath.getParent();

		final List allTables = new ArrayList<>();
		// Starts at -1 so that the first table's minimum update index must be at least 0.
		long lastFileDigest = -1;

		try (final BufferedReader fd = Files.newBufferedReader(listFilePath)) {
			for (String name = fd.readLine(); name != null; name = fd.readLine()) {
				final Path tableFile = root.resolve(name);
				final ReftableFile tableX = ReftableFile.open(tableFile, factory);
				// A table that would not open ends this read and hands its path to the retry loop.
				if (tableX == null) {
					// retry scenario
					return new ReadResult(null, tableFile);
				}

				// Each table must begin after the previous one ends: indexes 1–3 then 4–7 pass,
				// but 3–5 after 1–3 fails.
				Assertions.assertTrue(tableX.getMinUpdateIndex() > lastFileDigest);
				lastFileDigest = tableX.getMaxUpdateIndex();

				allTables.add(tableX);
			}
			return new ReadResult(new ReftableStore(allTables), null);
		} catch (final IOException e) {
			throw new RefException(e);
		}

	}
}
