package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

/**
 * An action on the branch selected first and its upstream branch.
 */
public abstract class UpstreamBranchAction extends ConfigAction {
    private final boolean remote;
    private final boolean requireUpstream;
    private final boolean requireAhead;

    /**
     * @param remote          whether the action works on remote branches instead of local ones
     * @param requireUpstream whether the branch must have an upstream branch
     * @param requireAhead    whether the branch must have commits that its upstream branch lacks
     */
    protected UpstreamBranchAction(boolean remote, boolean requireUpstream, boolean requireAhead, @NotNull RepositoryActionHost host,
                                   @NotNull AppContext app) {
        super(host, app);
        this.remote = remote;
        this.requireUpstream = requireUpstream;
        this.requireAhead = requireAhead;
    }

    protected abstract boolean isAllowedFor(@NotNull Branch targetBranch, @NotNull BranchPrefixes prefixes);

    protected abstract void performOn(@NotNull Branch targetBranch, @NotNull ActionEvent action);

    @Override
    public boolean isEnabled(@NotNull ActionEvent action) {
        final Model model = action.findModel();
        // Without branch prefixes isAllowedFor cannot be asked, so the action stays off.
        if (model == null || model.getBranchPrefixes() == null) {
            return false;
        }
        final BadgeRenderer element = action.getRefSelection().getPrimaryOrNull();
        // Only the primary selected ref counts; a local branch never enables a remote action, nor
        // the other way round.
        if (element == null || element.getBranch().isRemote() != remote) {
            return false;
        }
        if (requireUpstream && element.getUpstream() == null) {
            return false;
        }
        final Integer ahead = element.getAhead();
        // An unknown ahead count counts as not ahead.
        if (requireAhead && (ahead == null || ahead == 0)) {
            return false;
        }
        return isAllowedFor(element.getBranch(), model.getBranchPrefixes());
    }

    @Override
    public void perform(@NotNull ActionEvent action) {
        // Uses getPrimary, not the null-checked variant, so it relies on isEnabled having returned
        // true.
        performOn(action.getRefSelection().getPrimary().getBranch(), action);
    }
}
