/*
 * Extends merged clone output handling: after each stderr line is processed, any progress node the
 * parser matched goes to an optional consumer.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

class CloneLineHandler extends MergeOutputHandler {

    final Consumer consumer;

    CloneLineHandler(CloneCommand cloneCommand, OutputMode outputMode, ProgressParser pp, boolean b, Consumer lineConsumer) {
        super(outputMode, pp, b);
        this.consumer = lineConsumer;
    }

    @Override
    public void onErrorLine(@NotNull String line) {
        super.onErrorLine(line);

        ProgressNode pn = getMatched();

        // Nothing is forwarded when there is no consumer or the line matched no progress node.
        if (this.consumer != null && pn != null) {
            this.consumer.accept(pn);
        }
    }
}
