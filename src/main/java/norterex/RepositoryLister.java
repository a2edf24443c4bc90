/*
 * Reads the organization's "git/repositories" values from the client and turns each repository
 * that has a remote URL into an entry named by its project and repository name.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

/**
 * Lists the Git repositories of an Azure DevOps organization for cloning.
 */
final class RepositoryLister {
    @NotNull
    private final AzureClient client;

    RepositoryLister(@NotNull AzureClient client) {
        this.client = client;
    }

    @NotNull
    List<RepositoryEntry> listRepositories() throws IOException {
        final List<RepositoryEntry> entries = new ArrayList<>();
        for (JSONObject repository : client.getValues(null, "git/repositories")) {
            // A missing or non-object project leaves null, which the concatenation shows as
            // "null/name". Repositories whose remoteUrl is not a string are skipped.
            final Object project = repository.get("project") instanceof JSONObject json ? json.get("name") : null;
            if (repository.get("remoteUrl") instanceof String url) {
                entries.add(new RepositoryEntry(project + "/" + repository.get("name"), "", Location.parse(url)));
            }
        }
        return entries;
    }
}
