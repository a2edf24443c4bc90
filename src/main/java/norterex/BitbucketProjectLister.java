/*
 * Lists Bitbucket projects and repositories. Each method hands a REST path and a collector to the
 * client's paged fetch. The collector appends every returned JSON object, once parsed, to a fresh
 * list, and that list is returned after paging ends. Repositories come either from the current
 * user's personal project, built as "~" plus the user slug, or from a given project key.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BitbucketProjectLister {
    @NotNull
    final BitbucketClient client;

    public BitbucketProjectLister(@NotNull BitbucketClient client) {
        this.client = client;
    }

    public List listUserRepositories() {
        final List<BitbucketRepositoryInfo> results = new ArrayList<>();

        client.fetchPaged("projects/~" + client.getUserSlug() + "/repos", new RepositoryCollector(this, results));

        return results;
    }

    public List<ConfigKey> listProjects() {
        final List<ConfigKey> projectKeys = new ArrayList<>();

        client.fetchPaged("projects", new ProjectCollector(this, projectKeys));

        return projectKeys;
    }

    public List listProjectRepositories(@NotNull ConfigKey projectKey) {
        final List<BitbucketRepositoryInfo> results = new ArrayList<>();

        client.fetchPaged("projects/" + projectKey.getValue() + "/repos", new ProjectRepositoryCollector(this, results));

        return results;
    }
}
