package norterex;

/**
 * Names used for dialogs, wizards and actions related to the GitLab provider.
 *
 */
@SuppressWarnings("HardCodedStringLiteral")
public class GitLabNames
{
  /**
   * Names used by GitLab case.
   */
  public static final Provider GITLAB_NAMES = new Provider("GitLab", "merge request", "merge requests", "Merge Request", "Merge Requests", "Mr", "Reject");
}
