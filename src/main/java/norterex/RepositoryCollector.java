/*
 * Parses each repository object from the user's personal repository listing with parseRepository,
 * using the owning lister's client URL scheme, and appends it to the shared list.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

class RepositoryCollector extends JsonObjectHandler {
	final List results;
	final BitbucketProjectLister owner;

	RepositoryCollector(BitbucketProjectLister bitbucketProjectLister, List results) {
		this.owner = bitbucketProjectLister;
		this.results = results;
	}

	@Override
	public void handle(JSONObject jsonObject) {
		this.results.add(BitbucketPullRequestApi.parseRepository(jsonObject, owner.client.getUrlScheme()));
	}
}
