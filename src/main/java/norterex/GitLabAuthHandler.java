package norterex;

import com.miratra.norterex.IconRegistry;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * The GitLab provider in actions that open its web pages.
 */
final class GitLabAuthHandler implements ProviderAuth {
    static final GitLabAuthHandler INSTANCE = new GitLabAuthHandler();

    private GitLabAuthHandler() {
    }

    @Override
    @NotNull
    public Image getIcon() {
        return IconRegistry.getLargeGitlabRefresh();
    }
}
