package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a clone started in a frame needs of that frame: its settings, its UI and where to hand the clone task.
 */
public interface SessionFactory {
	SessionHandle createSession(RefreshRequest request);

	@NotNull
	ClientEnvironmentFactory getSettings();

	@NotNull
	PathCallback createNoOpCallback();

	@NotNull
	LicenseInfo getStorage();

	void handle(@NotNull RepositoryTask task);

	void checkRepository(@NotNull FileStatus repository);

	@NotNull
	UiContext getConfig();

	@NotNull
	GitRepoContext createQuery(boolean multiRepo);

	ExecutionSettings getExecutionSettings();
}
