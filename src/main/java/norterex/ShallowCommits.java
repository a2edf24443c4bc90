/*
 * Loads the object ids listed one per line in the gitdir's shallow file into a set, giving the
 * shared EMPTY instance when the file is absent. Other I/O failures become RefException, and
 * getIds returns a read-only view.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

public class ShallowCommits {
	public static final ShallowCommits EMPTY = new ShallowCommits(Collections.emptySet());

	private final Set shallowIds;

	/**
	 * Lets checked exceptions from reading or parsing propagate without a throws clause.
	 */
	@SneakyThrows
	public static ShallowCommits load(@NotNull Path gitdir, @NotNull ObjectIdFactory idFactory) {
		final Path shallowFile = gitdir.resolve("shallow");
		if (Files.isRegularFile(shallowFile)) {
			final Set ids = new HashSet<>();
			try (BufferedReader buffer = Files.newBufferedReader(shallowFile)) {
				for (String line = buffer.readLine(); line != null; line = buffer.readLine()) {
					// Each line must be accepted by fromStringStrict, and duplicate lines collapse
					// in the set.
					ids.add(idFactory.fromStringStrict(line));
				}
			}
			catch (NoSuchFileException e) {
				// The file can vanish between the isRegularFile check and opening it, and that
				// case also yields EMPTY.
				return EMPTY;
			}
			catch (IOException e) {
				throw new RefException(e);
			}
			return new ShallowCommits(ids);
		}
		else {
			return EMPTY;
		}
	}

	private ShallowCommits(Set shallowIds) {
		this.shallowIds = shallowIds;
	}

	public boolean contains(@NotNull ObjectId id) {
		return shallowIds.contains(id);
	}

	public Set getIds() {
		return Collections.unmodifiableSet(shallowIds);
	}
}
