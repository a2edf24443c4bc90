/*
 * Declares an AI client that exposes its repository settings, runs a prompt with preferences and a
 * finish callback, and produces bytes from a Git repository.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AiClient {

	@NotNull
	RepoRef getSettings();

	void runPrompt(@NotNull String prompt, @NotNull Preferences preferences, @NotNull Runnable onFinish, @NotNull UiContext uiContext);
    
    @NotNull
    byte[] generateBytes(@NotNull GitRepository repository, int size, @Nullable Integer charOffset) throws IOException, GitException;
}
