/*
 * A branch action that resets the selected branch against its upstream through a
 * BranchResetService. isAllowedFor accepts a target branch only when it matches the model's branch
 * prefixes. performOn reads the primary selected badge and passes its branch, upstream and options
 * to the service. The isRevert flag is only forwarded to the superclass.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

public final class DiscardRevisionHandler extends UpstreamBranchAction {
    public DiscardRevisionHandler(@NotNull final RepositoryActionHost dialogHost, @NotNull final AppContext app,
                                  @NotNull final BranchResetService discardService,
                                  final boolean isRevert) {
        super(false, true, isRevert, dialogHost, app);

        this.discardService = discardService;
    }

    @Override
    protected boolean isAllowedFor(@NotNull final Branch targetBranch, @NotNull final BranchPrefixes prefixes) {
        // Only the prefix match is checked here. Being local is not required.
        return prefixes.matches(targetBranch);
    }

    @Override
    protected void performOn(@NotNull final Branch targetBranch, @NotNull final ActionEvent action) {
        final ItemSelection selection = action.getRefSelection();
        final Model model = action.getModel();

        final BadgeRenderer srcRenderer = selection.getPrimary();
        final Branch sourceBranch = srcRenderer.getBranch();
        // The primary selected branch must be the same branch the superclass chose as the target.
        Assertions.assertTrue(sourceBranch.equals(targetBranch));

        final Branch targetUpstream = srcRenderer.getUpstream();

        // The upstream and options both come from the same badge as the branch.
        discardService.reset(model, sourceBranch, targetUpstream, srcRenderer.getOptions());
    }

    private final BranchResetService discardService;
}
