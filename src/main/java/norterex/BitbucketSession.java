/*
 * Connection tester for Bitbucket. loadRefs builds a site and an API client from the session,
 * lists the repositories and parses them into a RefsResult. getUrl reports the host of the site
 * from the latest loadRefs, or the bitbucket.org host before any call.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class BitbucketSession implements ConnectionTester {
  final @NotNull Callback progressMonitor;
  final BitbucketProvider provider;
  private BitbucketSite site;

  BitbucketSession(BitbucketProvider provider, Callback progressMonitor) {
    this.provider = provider;
    this.progressMonitor = progressMonitor;
  }

  @Override
  public String getUrl() {
    // Before loadRefs has run, the site is null and the fixed bitbucket.org URL is used instead.
    Location url = this.site != null ? this.site.getBaseUrl() : Location.parse("http://bitbucket.org");
    return Checks.notNull(url.getHost(false));
  }

  public RefsResult loadRefs(@NotNull Session session) {
    // Kept in a field so that a later getUrl reports this session's host.
    this.site = BitbucketConfiguration.createSite(session);
    ProgressHelper progressHelper = new ProgressHelper(this.provider.context, this.progressMonitor);
    RepositoryAccess repositoryAccess = ApiClient.createAccess(session, this.provider.service, progressHelper, this.progressMonitor, null);
    ApiClient api = new ApiClient(this.site, repositoryAccess, progressHelper, this.provider.service, this.progressMonitor, null);

    BitbucketCloudRepositoryProvider repositoryProvider = new BitbucketCloudRepositoryProvider(api);
    List<BitbucketRepository> dtos = repositoryProvider.listRepositories(session);

    return new RefsResult(RefParser.parse(dtos));
  }

  @Override
  public RefsResult loadRefs(@NotNull HostingAccount account) {
    // Fails with ClassCastException for accounts that are not Session.
    return loadRefs((Session) account);
  }
}
