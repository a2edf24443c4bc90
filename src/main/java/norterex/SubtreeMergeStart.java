/*
 * Background step run after the subtree merge confirmation in MergeActions; it submits a
 * SubtreeMergeTask for the stored repository, subtree and source on the refresh sink, labelled
 * with the subtree title.
 */
package norterex;

class SubtreeMergeStart extends BackgroundTask {

    final RefreshSink     actions;
    final RepoRef     tree;
    final ContextRef   subtree;
    final NamedRef source;


    SubtreeMergeStart(RefreshSink actions, RepoRef tree, ContextRef   subtree, NamedRef source) {

        this.actions = actions;
        this.tree    = tree;
        this.subtree = subtree;
        this.source  = source;
    }


    @Override
    protected void execute() {
        actions.submit(
                new SubtreeMergeTask(tree, subtree, source),
                new TaskOptions(SubtreeMessages.getTitle()));
    }
}
