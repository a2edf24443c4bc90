package norterex;

/**
 * Names used for dialogs and actions of the Azure DevOps provider.
 */
public final class AzureHosting {
  public static final Provider PROVIDER = new Provider("Azure DevOps", "pull request", "pull requests", "Pull Request", "Pull Requests", "PR", "Abandon");

  private AzureHosting() {
  }
}
