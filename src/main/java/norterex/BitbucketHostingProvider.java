/*
 * Supplies the open pull requests of repositories hosted on bitbucket.org to the log. It accepts a
 * site only if its host is exactly bitbucket.org, ignoring case. It loads pull requests by
 * resolving the model's provider, connecting to each of its non-bugtraq sites and collecting the
 * commit of every pull request fetched.
 */
package norterex;

import com.miratra.norterex.AppContext;
import com.miratra.norterex.IconRegistry;
import org.eclipse.swt.graphics.Image;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The pull requests of bitbucket.org in the log: the log marks the heads of the open pull requests of the repository.
 */
public final class BitbucketHostingProvider extends HostingReviewHandler {
    @NotNull
    private final AppServices services;
    @NotNull
    private final ActionHost actionHost;

    public BitbucketHostingProvider(@NotNull AppContext appContext, @NotNull ThreadStore threadStore, @NotNull ActionHost actionHost, @NotNull AppContext services) {
        super(HostingType.bitbucket);
        this.services = AppContextServices.of(services);
        this.actionHost = actionHost;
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

    @NotNull
    @Override
    protected List<RefreshAnchor> loadPullRequests(@NotNull Model model) throws GitException {
        final List<RefreshAnchor> pullRequests = new ArrayList<>();
        // If the resolved provider is not of the Bitbucket type, the result is an empty list and
        // no request is sent.
        final ProviderSelection resolution = CommitLinker.computeResolution(ServiceContext.wrap(model), services, null);
        if (!resolution.isProviderOfType(BitbucketItemRef.class)) {
            return pullRequests;
        }
        for (ProviderSiteInfo site : resolution.getNonBugtraqSiteInfos()) {
            try {
                // Each site gets its own connection; the first element of the returned pair is the
                // service.
                final PullRequestService service = ApiConnector.connect(false, services, site.getSiteContext(), model.getIdFactory(), actionHost.getUiContext()).first;
                for (BitbucketDirectedPullRequest request : (List<BitbucketDirectedPullRequest>) BitbucketRefresher.fetchPullRequests(service, service.fetchRepository().getKind(), null).getItems()) {
                    pullRequests.add(request.getCommit());
                }
            } catch (IOException e) {
                // An IOException on any site ends the whole load as a GitException, dropping the
                // results already collected from other sites.
                throw new GitException(e);
            }
        }
        return pullRequests;
    }
}
