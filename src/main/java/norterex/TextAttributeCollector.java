/*
 * Folds the visited text-related keys into the fields that EffectiveAttributes carries, plus eol.
 * Later keys overwrite earlier ones, and reset clears everything for the next path.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TextAttributeCollector extends AbstractAttributeHandler {
  @Nullable TextMode text;
  @Nullable TextMode eol;
  @Nullable String filter;
  @Nullable String workingTreeEncoding;
  boolean ident;

  public TextAttributeCollector() {
    super("text", "eol", "filter", "ident", "working-tree-encoding");
  }

  @Override
  public boolean accept(@NotNull GitAttribute key, @Nullable ContextRef path) {
    String name = key.getName();
    if ("filter".equals(name)) {
      RefValue value = key.getValue();
      // SET, UNSET and null (the "!" form) all clear the filter, so only a named value such as
      // "filter=lfs" is kept.
      filter = value == null || value == RefValue.SET || value == RefValue.UNSET ? null : value.getRefName();
    }
    else if ("ident".equals(name)) {
      // Only a plain "ident" turns it on; "-ident" and "!ident" turn it off.
      ident = key.getValue() == RefValue.SET;
    }
    else if ("text".equals(name)) {
      RefValue value = key.getValue();
      if (value == RefValue.SET) {
        text = TextMode.TRUE;
      }
      else if (value == RefValue.UNSET) {
        text = TextMode.FALSE;
      }
      else if (value != null) {
        String refName = value.getRefName();
        // "text=auto" maps to AUTO and "text=input" to TRUE. Any other value name, or a null
        // value, leaves text unchanged.
        if ("auto".equals(refName)) {
          text = TextMode.AUTO;
        }
        else if ("input".equals(refName)) {
          text = TextMode.TRUE;
        }
      }
    }
    else if ("eol".equals(name)) {
      RefValue value = key.getValue();
      // "-eol" maps to FALSE and "eol=auto" to AUTO. Any other value, including a bare "eol"
      // (SET), maps to TRUE, and "!eol" leaves it unchanged.
      if (value == RefValue.UNSET) {
        eol = TextMode.FALSE;
      }
      else if (value != null) {
        if ("auto".equals(value.getRefName())) {
          eol = TextMode.AUTO;
        }
        else {
          eol = TextMode.TRUE;
        }
      }
    }
    else if ("working-tree-encoding".equals(name)) {
      RefValue value = key.getValue();
      // As with filter, only a named value such as "working-tree-encoding=UTF-16" survives; every
      // other form clears it.
      workingTreeEncoding = value == null || value == RefValue.SET || value == RefValue.UNSET ? null : value.getRefName();
    }
    return true;
  }

  public void reset() {
    text = null;
    eol = null;
    filter = null;
    ident = false;
    workingTreeEncoding = null;
  }
}
