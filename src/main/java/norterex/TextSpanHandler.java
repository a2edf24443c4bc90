/*
 * Copies plain and formatted spans of the source text into a text builder, slicing each span by
 * its begin and end offsets.
 */
package norterex;

/**
 * Sink for formatted text spans.
 */
class TextSpanHandler implements SpanHandler {
  private final TextBuilder sink;
  private final String text;

  public TextSpanHandler(FormattedText source, TextBuilder sink) {
    this.sink = sink;
    this.text = source.getText();
  }

  @Override
  public void plainText(int begin, int end) {
    sink.append(text.substring(begin, end));
  }

  @Override
  public void annotatedText(int begin, int end, String s) {

  }

  @Override
  public void formattedText(int begin, int end, boolean italic, boolean bold, boolean strikeout, boolean underline) {
    String s = text.substring(begin, end);
    // Only one style applies: italic outranks underline, and bold or strikeout alone append plain
    // text.
    if (italic) {
      sink.appendItalic(s);
    }
    else if (underline) {
      sink.appendUnderlined(s);
    }
    else {
      sink.append(s);
    }
  }

  @Override
  public void separator(int begin, int end) {
    
  }
}
