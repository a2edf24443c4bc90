/*
 * Contract for one kind of refresh: prepare returns opaque, possibly null state, refresh consumes
 * that state, and filterPaths prunes watcher paths.
 */
package norterex;

import java.util.Set;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

interface RefreshPolicy
{
	String getName ();

	Object prepare (@NotNull RepositoryModel prev, @NotNull AppContext appContext);

	ApiPair refresh (RepositoryModel repoNode, Object state, ModelRefreshFactory modelRefreshFactory, CancelMonitor monitor) throws GitException;

	@NotNull
	Set filterPaths (Set paths, boolean administrationChanged);
}
