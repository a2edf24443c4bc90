/*
 * Adds a non-null source-ref builder to the repository feature context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface AiContext extends RepoFeatureContext {

	@NotNull
	CommitNetBuilder getSourceRef();
	
}
