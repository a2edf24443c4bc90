/*
 * Merge-mode replacement strategy for the description field. It keeps the user's subject line and
 * inserts the AI body after it. While the editor still holds exactly the text this strategy last
 * produced, it instead replaces both subject and body. originalMessage tracks that last produced
 * text, and modified records whether the user had not yet moved into the body.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DescriptionMergeStrategy implements ReplacementStrategy
{
  private final boolean enabled;
  @Nullable private String originalMessage;
  private boolean modified;

  /**
   * Active only in MERGE mode on DESCRIPTION, and only when the text is blank, fully selected or
   * has no body. The original is remembered only in the blank or fully selected case.
   */
  public static ReplacementStrategy create(@NotNull EditorText text, @NotNull AiConcurrency field, @NotNull AiMergeMode mergeMode)
  {
    String editingCaption = text.getText();
    boolean isAllSelected = editingCaption.isBlank() || EditorText.isAllSelected(text);
    boolean isEnabled = mergeMode == AiMergeMode.MERGE && field == AiConcurrency.DESCRIPTION && (isAllSelected || hasNoBody(editingCaption));
    return new DescriptionMergeStrategy(isEnabled,isAllSelected ? editingCaption : null);
  }

  public DescriptionMergeStrategy(boolean enabled, @Nullable String originalMessage)
  {
    this.enabled = enabled;
    this.modified = enabled;
    this.originalMessage = originalMessage;
  }

  @Override
  @Nullable
  public StrategyResult apply(@NotNull String replacement, @NotNull MessageState context)
  {
    if(!enabled)
    {
      return null;
    }

    EditorText originalText = Assertions.notNull(context.text);
    String editingCaption = originalText.getText();
    int bodyOffset = editingCaption.indexOf(originalText.getLineDelimiter());
    String header = bodyOffset < 0 ? editingCaption : editingCaption.substring(0, bodyOffset);
    TextRange selection = originalText.getSelection();

    // True while the editor text is still exactly what was remembered, meaning the user has not
    // edited it since.
    boolean isSameAsBase = originalMessage != null && originalMessage.equals(editingCaption);

    // Once the selection reaches past the first line delimiter into real body text of an edited
    // message, results report modified=false for the rest of this strategy's life.
    if(bodyOffset >= 0 && selection.end > bodyOffset && !hasNoBody(editingCaption.substring(0, selection.end)) && !isSameAsBase)
    {
      // complete selection of subject and transition into body begins
      modified = false;
    }

    // Splits at the first blank line: "Fix x\n\nDetails" gives header "Fix x" and body
    // "\n\nDetails". The body keeps its separator, so header + body rebuilds the text.
    int replacementEnd = replacement.indexOf("\n\n");
    String newHeader = AiRewordingState.swapSeparator(originalText, replacementEnd < 0 ? replacement : replacement.substring(0, replacementEnd));
    String newBody = AiRewordingState.swapSeparator(originalText, replacementEnd < 0 ? "" : replacement.substring(replacementEnd));

    String newText;
    if(isSameAsBase)
    {
      // Whole message replaced and remembered as the new base, with the new subject selected.
      newText = newHeader + newBody;
      originalMessage = newText;

      EditorText newEditorText = EditorText.create(AiRewordingState.swapSeparator(originalText, newText), new TextRange(0, newHeader.length()), originalText.getLineDelimiter());
      return new StrategyResult(newEditorText, modified, false);
    }
    else
    {
      // Text diverged, so later calls never take the replace-all path again.
      originalMessage = null;

      // well if we have no body content, we can stop
      if(newBody.isEmpty())
      {
        // A reply without a body leaves the editor text unchanged.
        return new StrategyResult(originalText, true, false);
      }

      newText = header + newBody;
      newText = AiRewordingState.swapSeparator(originalText, newText);

      // Selection is clamped to the new length, so a selection past a shorter result cannot fall
      // outside the text.
      EditorText newEditorText = EditorText.create(newText, new TextRange(Math.min(selection.start, newText.length()), Math.min(selection.end, newText.length())), originalText.getLineDelimiter());
      return new StrategyResult(newEditorText, modified, false);
    }
  }

  /**
   * True when there is no line break or the rest is only one or two newlines: "Subj\r\n\r\n"
   * leaves "\n\n" and counts as no body; "Subj\nx" does not.
   */
  private static boolean hasNoBody(String text)
  {
    int lineBreak = text.indexOf('\n');
    if(lineBreak < 0)
    {
      return true;
    }
    String remainder = text.substring(lineBreak).replace("\r\n", "\n");
    return remainder.equals("\n") || remainder.equals("\n\n");
  }
}
