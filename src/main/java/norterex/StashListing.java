/*
 * Repository context that additionally lists the stash commits.
 */
package norterex;

import java.util.List;

public interface StashListing extends RepoFeatureContext {
	List<NamedRevision> getStashes();
}
