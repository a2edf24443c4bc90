/*
 * Concrete GitLab provider for self-hosted servers. Instances come only from the static factory,
 * since the constructor is private. It uses GitLabSettingsPanel as its controller, reports the
 * type name gitlab.selfHosted, and returns the same label for both the short and full form.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SelfHostedGitLabProvider extends AbstractGitLabProvider<ExistingRepo, UiContext> {

  public static AbstractGitLabProvider create(@NotNull ProxySettings context, @NotNull Node settings, @NotNull HttpClient storage, @NotNull UsageStats authContext) {
    return new SelfHostedGitLabProvider(context, settings, storage, authContext);
  }

  private SelfHostedGitLabProvider(@NotNull ProxySettings context, @NotNull Node settings, @NotNull HttpClient storage, @NotNull UsageStats authContext) {
    super(context, settings, storage, authContext);
  }

  @Override
  @NotNull
  public String getTypeName() {
    return "gitlab.selfHosted";
  }

  @Override
  @NotNull
  public String getLabel(boolean shortForm) {
    return "GitLab (Self Hosted)";
  }

  @Override
  @NotNull
  protected AbstractSettingsPanel createController(@Nullable ExistingRepo existing, Node settings, ProxySettings context, HttpClient storage, @NotNull Executor executor, @NotNull UiContext uiContext) {
    return new GitLabSettingsPanel(existing, settings, uiContext);
  }

  @Override
  public boolean supports(@NotNull Location location) {
    // Reports no location as supported, so a URL alone never matches this provider. The provider
    // is also flagged as deprecated.
    return false;
  }

  @Override
  public boolean isDeprecated() {
    return true;
  }

}
