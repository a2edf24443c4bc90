/*
 * Exposes one stored flag through a BooleanSetting keyed "aiEnabled", off by default, backed by
 * the given settings store.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Settings of the DeepGit window.
 */
public final class DeepGitSettings {
	private final BooleanSetting aiEnabled;

	public DeepGitSettings(@NotNull SettingsStore store) {
		this.aiEnabled = new BooleanSetting("aiEnabled", false, store);
	}

	public boolean isAiEnabled() {
		return aiEnabled.get();
	}

	public void setAiEnabled(boolean enabled) {
		aiEnabled.set(enabled);
	}
}
