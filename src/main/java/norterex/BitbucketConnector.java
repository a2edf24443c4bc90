/*
 * Lists the repositories reachable with a Bitbucket Server account and reports the host of the
 * server it last listed. listRepositories builds a client from the account's location, user and
 * password, then gathers the user's own repositories followed by those of every project the lister
 * returns. The location it builds is kept in remoteRepo, so getHost reports a real host only after
 * a listing has run.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class BitbucketConnector implements RepositoryConnector {
  final BitbucketServerService owner;
  final UrlConnectionFactory connectionFactory;
  final UiContext uiContext;
  /**
   * Overwritten by each listRepositories call; while still null, getHost answers the placeholder
   * instead.
   */
  private RepositoryLocation remoteRepo;

  BitbucketConnector(BitbucketServerService owner, UrlConnectionFactory connectionFactory, UiContext uiContext) {
    this.owner = owner;
    this.connectionFactory = connectionFactory;
    this.uiContext = uiContext;
  }

  @Override
  public String getHost() {
    final Location url = remoteRepo != null ? remoteRepo.getUrl() : null;
    return url != null ? StringUtil.nullToEmpty(url.getHost(false)) : "<unknown>";
  }

  public RepositoryList listRepositories(@NotNull BitbucketAccount account) throws GitException {
    remoteRepo = StashConfiguration.create(account, owner.editionType);
    BitbucketClient client =
      new BitbucketClient(remoteRepo, Checks.notNull(account.getUser()), Checks.notNull(account.getPassword()),
                          connectionFactory, owner.clientOptions, uiContext);
    BitbucketProjectLister lister = new BitbucketProjectLister(client);
    // User repositories come first, then each project's repositories in the lister's order;
    // nothing here removes duplicates.
    List result = new ArrayList();
    result.addAll(RepositoryEntry.fromRepositories(lister.listUserRepositories()));
    for (ConfigKey project : lister.listProjects()) {
      result.addAll(RepositoryEntry.fromRepositories(lister.listProjectRepositories(project)));
    }
    return new RepositoryList(result);
  }

  @Override
  public RepositoryList listRepositories(@NotNull CachedSite site) throws GitException {
    // The cast throws ClassCastException if the site is not a BitbucketAccount.
    return listRepositories((BitbucketAccount)site);
  }
}
