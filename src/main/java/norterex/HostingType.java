package norterex;

/**
 * Enumerates known providers.
 */
public enum HostingType {
  /**
   * github.com cloud-based service.
   */
  github("github"),

  /**
   * gitlab.com cloud-based service.
   */
  gitlab("gitlab"),

  /**
   * bitbucket.org cloud-based service.
   */
  bitbucket("bitbucket"),

  /**
   * azure devops cloud-based service.
   */
  azure("azure"),

  /**
   * on-premise bitbucket.
   */
  stasha("stash");

  private final String label;

  /**
   * The switch covers every constant, so a new constant fails to compile until mapped; null throws
   * UnhandledCaseException.
   */
  public static Provider providerOf(HostingType t) {
    return switch (t) {
      case null -> throw new UnhandledCaseException();
      case github -> Format.PROVIDER;
      case gitlab -> GitLabNames.GITLAB_NAMES;
      case bitbucket -> BitbucketHosting.PROVIDER;
      case azure -> AzureHosting.PROVIDER;
      case stasha -> StashHosting.PROVIDER;
    };
  }

  HostingType(String s) {
    label = s;
  }

  /**
   * Returns the label, not the constant name; for stasha they differ ("stash"), so
   * valueOf(toString()) fails for it.
   */
  @Override
  public String toString() {
    return label;
  }
}
