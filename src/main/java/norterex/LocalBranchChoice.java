package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Hands the target chosen for a remote branch that has one local branch on to the checkout.
 */
final class LocalBranchChoice extends RevisionChoice {
    LocalBranchChoice(@NotNull ObjectId commit, @NotNull CheckoutQuestion question, @NotNull Consumer consumer) {
        super(commit, question, consumer);
    }
}
