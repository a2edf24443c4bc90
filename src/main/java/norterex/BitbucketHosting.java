package norterex;

/**
 * Names used for dialogs and actions of the Bitbucket Cloud provider.
 */
public final class BitbucketHosting {
  public static final Provider PROVIDER = new Provider("Bitbucket", "pull request", "pull requests", "Pull Request", "Pull Requests", "PR", "Decline");

  private BitbucketHosting() {
  }
}
