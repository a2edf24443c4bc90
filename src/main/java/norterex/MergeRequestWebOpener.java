/*
 * Opens GitLab's new merge request page in the browser, with the source branch and, when given,
 * the target branch prefilled.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MergeRequestWebOpener {

  public static void openNewMergeRequestPage(
    @NotNull Branch branch,
    @Nullable Branch targetBranch,
    @NotNull GitLabRepoId project,
    @NotNull GitLabSite provider) {
    Assertions.assertTrue(targetBranch == null || targetBranch.isValid());
    Assertions.assertTrue(branch.isValid());

    Location location = Location.combine(GitLabProvider.getBaseUrl(provider), project.getWebPath());

    StringBuilder url = new StringBuilder();
    url.append(location.toString());
    // %5B and %5D are percent-encoded square brackets; branch local names are appended as they
    // are.
    url.append("/-/merge_requests/new?merge_request%5Bsource_branch%5D=");
    url.append(branch.getLocalName());
    if (targetBranch != null) {
      url.append("&merge_request%5Btarget_branch%5D=");
      url.append(targetBranch.getLocalName());
    }
    BrowserLauncher.open(url.toString());
  }
}
