/*
 * Receives streamed response text on two channels, content and reasoning, followed by finish.
 */
package norterex;

interface TextSink {
    void appendContent(String text);

    void appendReasoning(String text);

    void finish();
}
