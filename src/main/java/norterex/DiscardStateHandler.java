/*
 * A branch action that resets the primary selected branch against its upstream through a
 * BranchResetHandler. isEnabled and isSafeFor both need a model, branch prefixes and a primary
 * selection, and return false as soon as any of these is null. They differ in one rule: isEnabled
 * also requires the branch to be local. perform passes the branch, upstream and options from the
 * primary badge to the delegate.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

public final class DiscardStateHandler extends ConfigAction {

    public DiscardStateHandler(@NotNull final BranchResetHandler discardDelegate, @NotNull final RepositoryActionHost dialogHost,
                               @NotNull final AppContext app){
        super(dialogHost, app);

        this.discardDelegate = discardDelegate;
    }

    @Override
    public boolean isEnabled(@NotNull final ActionEvent action) {
        final Model model = action.findModel();
        if(model == null){
            return false;
        }

        final BranchPrefixes prefixes = model.getBranchPrefixes();
        if(prefixes == null) {
            return false;
        }

        final ItemSelection selection = action.getRefSelection();
        final BadgeRenderer element = selection.getPrimaryOrNull();
        if(element == null){
            return false;
        }

        final Branch branch = element.getBranch();
        // A remote branch that matches the prefixes is rejected here, even though isSafeFor would
        // accept it.
        return branch.isLocal() && prefixes.matches(branch);
    }

    @Override
    public boolean isSafeFor(@NotNull final ActionEvent action) {
        final Model model = action.findModel();
        if(model == null){
            return false;
        }

        final BranchPrefixes prefixes = model.getBranchPrefixes();
        if(prefixes == null) {
            return false;
        }

        final ItemSelection selection = action.getRefSelection();
        final BadgeRenderer element = selection.getPrimaryOrNull();
        if(element == null){
            return false;
        }

        // Unlike isEnabled, this does not require the branch to be local.
        return prefixes.matches(element.getBranch());
    }

    @Override
    public void perform(@NotNull final ActionEvent action) {
        // perform assumes the checks above passed: it asserts a model exists and takes the primary
        // selection without a null check.
        final Model model = Assertions.assertNotNull(action.findModel());
        final ItemSelection selection = action.getRefSelection();
        final BadgeRenderer element = selection.getPrimary();
        final Branch targetUpstream = element.getUpstream();

        discardDelegate.reset(model, element.getBranch(), targetUpstream, element.getOptions());
    }

    @NotNull
    private final BranchResetHandler discardDelegate;
}
