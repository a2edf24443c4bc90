/*
 * Strategy that puts the AI reply at the start of the text when the editor is empty or untouched,
 * or always in REPLACE mode. It stops acting once the text differs from both the context's
 * original and its own starting text.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ReplaceStrategy implements ReplacementStrategy
{
  @NotNull private final EditorText original;

  private boolean firstUse;
  private boolean active;

  public static ReplacementStrategy create(@NotNull EditorText text, @NotNull EditContext context, @NotNull AiMergeMode mergeMode)
  {
    EditorText oldState = context.original;
    // Untouched means a collapsed cursor and the same text as the context's original; an empty
    // text counts too.
    boolean isBeginning = text.getText().isEmpty() || oldState != null && EditorText.isCollapsed(text) && EditorText.isCollapsed(oldState) && text.getText().equals(oldState.getText());
    boolean isEnabled = mergeMode != AiMergeMode.PREFIX_SELECTION && (isBeginning || mergeMode == AiMergeMode.REPLACE);
    // Body permission is granted only on the first use in REPLACE mode when the editor already
    // held edited text.
    return new ReplaceStrategy(isEnabled,isEnabled && !isBeginning,text);
  }

  public ReplaceStrategy(boolean active, boolean allowForBody, @NotNull EditorText original)
  {
    this.active = active;
    this.firstUse = allowForBody;
    this.original = original;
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

    if(!Objects.equals(context.original,text) && !Objects.equals(original,text))
    {
      // Do not bother to change text after other Manipulations
      active = false;
      return null;
    }

    // Body permission applies to the first successful apply only; later calls report false.
    boolean allowForBody = this.firstUse;
    this.firstUse = false;

    EditorText newText = EditorText.withTextAtStart(text, replacement);
    return new StrategyResult(newText, true, allowForBody);
  }
}
