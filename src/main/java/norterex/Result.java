/*
 * Follow-up work that runs on the UI thread after a background operation; by default runInEdt just
 * calls handleSuccess. The static helpers chain two results and treat null as nothing to run.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a background operation leaves to be done on the UI thread once it has finished.
 */
@FunctionalInterface
public interface Result {
    void handleSuccess(@NotNull UiContext context);

    default void runInEdt(@NotNull UiContext context) {
        handleSuccess(context);
    }

    @Nullable
    static Result create(@Nullable Result first, @Nullable Result then) {
        // If one side is null, the other is returned unchanged, and two nulls give null. Otherwise
        // the combined result runs first and then then with the same context.
        if (first == null) {
            return then;
        }
        if (then == null) {
            return first;
        }
        return context -> {
            first.handleSuccess(context);
            then.handleSuccess(context);
        };
    }

    @Nullable
    static Result of(@Nullable Result first, @Nullable Result then) {
        return create(first, then);
    }

    /**
     * Same as create with the arguments swapped: the second parameter runs first.
     */
    @Nullable
    static Result andThen(@Nullable Result then, @Nullable Result first) {
        return create(first, then);
    }
}
