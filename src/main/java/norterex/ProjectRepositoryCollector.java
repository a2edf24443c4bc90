/*
 * Parses each repository object of a project listing with BitbucketPullRequestApi.parseRepository,
 * using the lister client's URL scheme, and appends the result to the shared list.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

class ProjectRepositoryCollector extends JsonObjectHandler {
    final List results;
    final BitbucketProjectLister owner;

    ProjectRepositoryCollector(final BitbucketProjectLister owner, List results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public void handle(JSONObject jsonObject) {
        this.results.add(BitbucketPullRequestApi.parseRepository(jsonObject, owner.client.getUrlScheme()));
    }
}
