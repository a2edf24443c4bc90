package norterex;

import com.miratra.norterex.AppContext;
import com.miratra.norterex.IconRegistry;
import org.eclipse.swt.graphics.Image;

import org.jetbrains.annotations.NotNull;

/**
 * The pull requests of GitHub Enterprise servers in the log.
 */
public final class GitHubEnterpriseProvider extends HostingReviewHandler {
    public GitHubEnterpriseProvider(@NotNull AppContext appContext, @NotNull ThreadStore threadStore, @NotNull ActionHost actionHost, @NotNull AppContext services) {
        super(HostingType.github);
    }

    @Override
    protected boolean accepts(@NotNull Location siteUrl) {
        return !"github.com".equalsIgnoreCase(siteUrl.getHost(true));
    }

    @NotNull
    @Override
    protected Image getIcon() {
        return IconRegistry.getSmallGithubRefresh();
    }
}
