/*
 * Handles the two choices of the working-copy branch dialog. Check out starts a checkout of the
 * branch on the working copy's model. The alternative passes the branch to the provider's
 * applyObject, which opens it in a log window.
 */
package norterex;

/*package*/ class FindObjectBranchAction extends FindActionBase {

    final Branch commit;
    final NodeHandle target;
    final FindObjectBranchProvider owner;

    /*package*/ FindObjectBranchAction(FindObjectBranchProvider outer, Branch commit, NodeHandle target) {
        owner = outer;
        this.commit = commit;
        this.target = target;
    }

    @Override
    protected void onCheckOut() {
        owner.openInGraph(commit, owner.workingCopy.getHandle());
    }

    @Override
    protected void onAlternative() {
        owner.applyObject(commit, target);
    }
}
