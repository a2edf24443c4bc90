/*
 * Control whose text, display text and tooltip, plain or styled, can be set.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface TextControl extends ControlProvider {
  void setText(@Nullable String text);

  void setDisplayText(String text);

  void setToolTipText(@Nullable String text);

  void setToolTipSource(@Nullable StyledTextBuilder source);
}
