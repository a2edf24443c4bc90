package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Turns the repositories a hosting provider lists into the entries the clone dialog offers.
 */
final class RepositoryConverter {
	private RepositoryConverter() {
	}

	@NotNull
	static List<RepositoryEntry> convert(@NotNull List<RepositoryInfo> repositories) {
		final List<RepositoryEntry> entries = new ArrayList<>();
		for (RepositoryInfo repository : repositories) {
			entries.add(new RepositoryEntry(repository.getRepository().getFullName(), "", repository.getLocation()));
		}
		return entries;
	}
}
