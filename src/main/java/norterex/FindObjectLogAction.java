/*
 * Handles the two choices of the log-window branch dialog. Check out starts a checkout on the
 * graph source's model. The alternative passes the branch to the provider's applyObject, which
 * navigates to it in the graph.
 */
package norterex;

/*package*/ class FindObjectLogAction extends FindActionBase {

    final Branch commit;
    final NodeHandle target;
    final FindObjectLogProvider owner;

    /*package*/ FindObjectLogAction(FindObjectLogProvider outer, Branch commit, NodeHandle target) {
        owner = outer;
        this.commit = commit;
        this.target = target;
    }

    @Override
    protected void onCheckOut() {
        owner.openInGraph(commit, owner.graphSource.getHandle());
    }

    @Override
    protected void onAlternative() {
        owner.applyObject(commit, target);
    }
}
