package norterex;

import java.io.IOException;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * The work of composing a commit message: it hands the text generated so far and the model's reasoning on as they come,
 * and reports an error instead of throwing it.
 */
@FunctionalInterface
public interface ComposeTask {
    void run(@NotNull Consumer<CharSequence> onContent, @NotNull Consumer<CharSequence> onReasoning, @NotNull Consumer<IOException> onError,
             boolean detailed, @NotNull CancelToken token);
}
