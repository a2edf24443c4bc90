package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AiSession {
	@NotNull SessionHandle beginRequest(RepoRef repoRef, @NotNull ConsentStore notesPrompt)
		throws AiException2;
	void handleResponse(
		@NotNull SessionHandle sessionHandle,
		@Nullable String response);
	void handleError(@NotNull SessionHandle sessionHandle);
	void finish();
}
