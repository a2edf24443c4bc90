package norterex;

/**
 * Receives the spans of a formatted text: plain, annotated and formatted ones and separators, by their begin and
 * end index in the text.
 */
public interface SpanHandler {
    void plainText(int begin, int end);

    void annotatedText(int begin, int end, String annotation);

    void formattedText(int begin, int end, boolean italic, boolean bold, boolean strikeout, boolean underline);

    void separator(int begin, int end);
}
