/*
 * Strategy that writes the AI reply either in front of the existing text (prefix mode) or over the
 * current selection. After another edit changes the text, replace mode stops for good, while
 * prefix mode keeps applying.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PrefixSelectionStrategy implements ReplacementStrategy
{
  @NotNull private final EditorText target;

  private final boolean prefixMode;
  private boolean active;

  /**
   * Always starts active; prefix mode is chosen only by AiMergeMode.PREFIX_SELECTION.
   */
  public static ReplacementStrategy create(@NotNull EditorText text, @NotNull AiMergeMode mergeMode)
  {
    boolean isEnabled = true;
    return new PrefixSelectionStrategy(isEnabled,text,mergeMode == AiMergeMode.PREFIX_SELECTION);
  }

  public PrefixSelectionStrategy(boolean active, @NotNull EditorText target, boolean prefixMode)
  {
    this.target = target;
    this.active = active;
    this.prefixMode = prefixMode;
  }

  @Override
  @Nullable
  public StrategyResult apply(@NotNull String replacement, @NotNull MessageState context)
  {
    if(!active)
    {
      return null;
    }

    EditorText text = Assertions.notNull(context.text);
    replacement = AiRewordingState.swapSeparator(text,replacement);

    EditorText newText;
    // Body text may follow only while the editor still shows the original or the target text.
    boolean allowForBody = Objects.equals(context.original, text) || Objects.equals(target, text);

    if(prefixMode)
    {
      TextRange selection = text.getSelection();
      int selStart = selection.start;
      int selEnd = selection.end;
      String originalText = text.getText();
      // A non-empty selection starting at 0 is treated as the previous prefix and dropped: "Old:
      // rest" with selection 0..5 becomes replacement + "rest", with the replacement selected.
      if(selStart == 0 && selStart != selEnd)
        originalText = originalText.substring(selEnd);
      newText = EditorText.create(replacement + originalText, new TextRange(0, replacement.length()), text.getLineDelimiter());
    }
    else
    {
      newText = EditorText.replaceSelection(text, replacement);
      // In replace mode a diverged text deactivates the strategy for all later calls.
      if(!allowForBody)
      {
        // Do not bother to change text after other Manipulations
        active = false;
        return null;
      }
    }

    return new StrategyResult(newText, allowForBody, false);
  }
}
