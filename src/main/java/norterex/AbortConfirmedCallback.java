/*
 * Receives the user's yes-or-no answer and then runs the owner's discardDirect with the stored
 * ref, changes and selection.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Goes on with a discard once the user has answered whether to abort the operation in progress first.
 */
final class AbortConfirmedCallback implements Consumer<Boolean> {
    @NotNull
    private final DiscardCommandHandler owner;
    @NotNull
    private final ApiPair pair;
    @NotNull
    private final Ref ref;
    @NotNull
    private final FileChangeSet changes;
    @NotNull
    private final SelectionInfo props;

    AbortConfirmedCallback(@NotNull DiscardCommandHandler owner, @NotNull ApiPair pair, @NotNull Ref ref, @NotNull FileChangeSet changes,
                           @NotNull SelectionInfo props) {
        this.owner = owner;
        this.pair = pair;
        this.ref = ref;
        this.changes = changes;
        this.props = props;
    }

    @Override
    public void accept(Boolean abort) {
        // Only Boolean.TRUE counts as yes, so null and false both discard directly. On yes, the
        // discard is handed as a Runnable to pair.second, which is cast unchecked to a Consumer of
        // Runnable.
        if (Boolean.TRUE.equals(abort)) {
            ((Consumer<Runnable>) pair.second).accept(() -> owner.discardDirect(ref, changes, props));
        } else {
            owner.discardDirect(ref, changes, props);
        }
    }
}
