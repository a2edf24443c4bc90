package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A text with formatting marks, handed span by span to a {@link SpanHandler}.
 */
public interface FormattedText {
    @NotNull
    String getText();
}
