/*
 * Handles each node at once, without deferring. A node that fails the matcher is rejected; a
 * matching one is deep-copied, given the original's index, unregistered from the tracker and
 * passed to the sink. flush has nothing to do.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class SimpleMatchHandler implements MatchHandler {
    private final NodeCopier factory;
    private final ReferenceTracker tracker;
    private final Sink sink;
    private final CommitMatcher matcher;

    public SimpleMatchHandler(NodeCopier factory, ReferenceTracker tracker, Sink sink, CommitMatcher matcher) {
        this.factory = factory;
        this.tracker = tracker;
        this.sink = sink;
        this.matcher = matcher;
    }

    @Override
    public boolean handle(Object node, ObjectId[] gitParents, CancelToken token) throws GitException {
        if (!this.matcher.doesMatch(node, token)) {
            return false;
        } else {
            // A deep copy, so the sink receives its own node rather than the matched one.
            Object clone = this.factory.createFrom(node, true);
            this.tracker.setIndex(clone, this.tracker.getIndex(node));
            this.tracker.unregister(clone);
            this.sink.consume(clone);
            return true;
        }
    }

    @Override
    public void flush(boolean i, @NotNull NodeCreator collectFirst) {
    }

    @Override
    public boolean isDeferred() {
        return false;
    }
}
