package norterex;

import com.miratra.norterex.AppContext;
import com.miratra.norterex.IconRegistry;
import org.eclipse.swt.graphics.Image;

import org.jetbrains.annotations.NotNull;

/**
 * The merge requests of GitLab, the cloud service and self-hosted servers, in the log.
 */
public final class GitLabHostingProvider extends HostingReviewHandler {
    public GitLabHostingProvider(@NotNull AppContext appContext, @NotNull ThreadStore threadStore, @NotNull ActionHost actionHost, @NotNull AppContext services) {
        super(HostingType.gitlab);
    }

    @NotNull
    @Override
    protected Image getIcon() {
        return IconRegistry.getSmallGitlabRefresh();
    }
}
