package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs after a branch was checked out; may leave work for the UI thread.
 */
@FunctionalInterface
public interface CheckoutHook {
    @Nullable
    Result postCheckout(@NotNull Branch branch, @NotNull GitRepository repository) throws GitException;
}
