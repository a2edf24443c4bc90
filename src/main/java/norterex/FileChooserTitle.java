package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The title of a file chooser dialog.
 */
public final class FileChooserTitle {
  @NotNull
  private final String text;

  public FileChooserTitle(@NotNull String text) {
    this.text = text;
  }

  @NotNull
  public String getText() {
    return text;
  }
}
