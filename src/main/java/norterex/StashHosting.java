package norterex;

/**
 * Names used for dialogs and actions of the on-premise Bitbucket provider.
 */
public final class StashHosting {
  public static final Provider PROVIDER = new Provider("Bitbucket Server", "pull request", "pull requests", "Pull Request", "Pull Requests", "PR", "Decline");

  private StashHosting() {
  }
}
