package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Counts how often repositories were opened, and when the last one was.
 */
public final class VcsRecords {
	private final SettingsStore store;

	public VcsRecords(@NotNull SettingsStore store) {
		this.store = store;
	}

	public synchronized void record(@NotNull Model model) {
		final String key = "opens." + Integer.toHexString(model.getDirectory().toAbsolutePath().normalize().toString().hashCode());
		store.setLong(key, store.getLong(key, 0) + 1);
		store.setLong("opens", store.getLong("opens", 0) + 1);
		store.setLong("lastOpen", System.currentTimeMillis());
	}
}
