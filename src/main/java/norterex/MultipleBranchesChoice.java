package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Hands the target chosen for a remote branch that several (or no) local branches point to on to the checkout.
 */
final class MultipleBranchesChoice extends RevisionChoice {
    MultipleBranchesChoice(@NotNull ObjectId commit, @NotNull CheckoutQuestion question, @NotNull Consumer consumer) {
        super(commit, question, consumer);
    }
}
