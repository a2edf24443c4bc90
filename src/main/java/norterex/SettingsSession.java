/*
 * Tests the connection to a GitLab account by listing the account's member projects through the
 * provider's fetch task, turning each into a repository entry. loadRefs records the server URL
 * from the account's configuration, and getUrl later reports that host. Before any load, getUrl
 * falls back to the default GitLab URL.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tests the connection to a GitLab account by listing the projects the account is a member of.
 */
final class SettingsSession implements ConnectionTester {
  private final AbstractGitLabProvider provider;
  private final UiContext uiContext;
  @Nullable
  private Location serverUrl;

  SettingsSession(@NotNull AbstractGitLabProvider provider, @NotNull UiContext uiContext) {
    this.provider = provider;
    this.uiContext = uiContext;
  }

  @Override
  public String getUrl() {
    Location url = this.serverUrl != null ? this.serverUrl : GitLabConfig.DEFAULT_URL;
    return StringUtil.nullToEmpty(url.getHost(false));
  }

  @Override
  public RefsResult loadRefs(@NotNull HostingAccount account) throws IOException, GitException {
    // Only CachedSiteImpl accounts are accepted; any other account class fails here with a
    // ClassCastException.
    CachedSiteImpl site = (CachedSiteImpl) account;
    GitLabConfig config = GitLabConfiguration.forProject(site, this.provider.settings);
    this.serverUrl = config.getUrl();
    GitLabApi api = this.provider.createFetchTask(site, config, null, this.provider.usageStats, this.uiContext);
    List<RepositoryEntry> entries = new ArrayList<>();
    for (ProjectInfo project : new GitLabUserApi(api).getMemberProjects()) {
      Location url = project.getUrl();
      // Projects without a URL are skipped, so the result can hold fewer entries than were listed.
      if (url != null) {
        entries.add(new RepositoryEntry(project.getId().getDisplayName(), "", url));
      }
    }
    return new RefsResult(entries);
  }
}
