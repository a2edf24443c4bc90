/*
 * Callback contract for one AI session: beginRequest yields a handle per LLM request, whose
 * response or error is then reported, followed by finish.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AiSession {
	@NotNull SessionHandle beginRequest(RepoRef repoRef, @NotNull ConsentStore notesPrompt)
		throws RequestCancelledException;
	void handleResponse(
		@NotNull SessionHandle sessionHandle,
		@Nullable String response);
	void handleError(@NotNull SessionHandle sessionHandle);
	void finish();
}
