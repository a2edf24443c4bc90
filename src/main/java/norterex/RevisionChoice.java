package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Hands the target chosen in a {@link CheckoutQuestion} for a commit on to the checkout.
 */
class RevisionChoice extends BackgroundTask {
    @NotNull
    private final ObjectId commit;
    @NotNull
    private final CheckoutQuestion question;
    @NotNull
    private final Consumer consumer;

    RevisionChoice(@NotNull ObjectId commit, @NotNull CheckoutQuestion question, @NotNull Consumer consumer) {
        this.commit = commit;
        this.question = question;
        this.consumer = consumer;
    }

    @Override
    protected void run() {
        CheckoutTarget.deliverTarget(commit, question, consumer);
    }
}
