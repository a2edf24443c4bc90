package norterex;

import com.miratra.norterex.AppContext;
import com.miratra.norterex.IconRegistry;
import org.eclipse.swt.graphics.Image;

import org.jetbrains.annotations.NotNull;

/**
 * The pull requests of bitbucket.org in the log.
 */
public final class BitbucketHostingProvider extends HostingReviewHandler {
    public BitbucketHostingProvider(@NotNull AppContext appContext, @NotNull ThreadStore threadStore, @NotNull ActionHost actionHost, @NotNull AppContext services) {
        super(HostingType.bitbucket);
    }

    @Override
    protected boolean accepts(@NotNull Location siteUrl) {
        return "bitbucket.org".equalsIgnoreCase(siteUrl.getHost(true));
    }

    @NotNull
    @Override
    protected Image getIcon() {
        return IconRegistry.getSmallBitbucketRefresh();
    }
}
