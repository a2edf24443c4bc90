/*
 * Adapts two consumers to TextSink, sending content to the first and reasoning to the second.
 */
package norterex;

import java.util.function.Consumer;

class ConsumerSink implements TextSink {
    private final Consumer textConsumer;
    private final Consumer reasoningConsumer;

    public ConsumerSink(Consumer textConsumer, Consumer reasoningConsumer) {
        this.textConsumer = textConsumer;
        this.reasoningConsumer = reasoningConsumer;
    }

    @Override
    public void appendContent(String text) {
        this.textConsumer.accept(text);
    }

    @Override
    public void appendReasoning(String text) {
        this.reasoningConsumer.accept(text);
    }

    /**
     * Nothing is buffered, so there is nothing to flush.
     */
    @Override
    public void finish() {
    }
}
