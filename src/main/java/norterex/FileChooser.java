package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets the user pick an existing file in the file dialog of the system.
 */
public final class FileChooser {
  @Nullable
  private final Path initialDirectory;
  @NotNull
  private final FileChooserTitle title;
  @NotNull
  private final String filterName;

  private FileChooser(@Nullable Path initialDirectory, @NotNull FileChooserTitle title, @NotNull String filterName) {
    this.initialDirectory = initialDirectory;
    this.title = title;
    this.filterName = filterName;
  }

  /**
   * @param initialDirectory where the dialog starts when no file is chosen yet, null for the system's choice
   * @param filterName       the description of the files the dialog shows
   */
  @NotNull
  public static FileChooser create(@Nullable Path initialDirectory, @NotNull FileChooserTitle title, @NotNull String filterName) {
    return new FileChooser(initialDirectory, title, filterName);
  }

  /** Shows the dialog, starting at the current file if any; returns the chosen file or null if cancelled. */
  @Nullable
  public Path choose(@NotNull Shell shell, @Nullable Path current) {
    final FileDialog dialog = new FileDialog(shell, SWT.OPEN | SWT.SHEET);
    dialog.setText(title.getText());
    dialog.setFilterNames(new String[]{filterName});
    dialog.setFilterExtensions(new String[]{"*"});
    final Path start = current != null ? (Files.isDirectory(current) ? current : current.getParent()) : initialDirectory;
    if (start != null) {
      dialog.setFilterPath(start.toString());
    }
    if (current != null && current.getFileName() != null && !Files.isDirectory(current)) {
      dialog.setFileName(current.getFileName().toString());
    }
    final String chosen = dialog.open();
    return chosen != null ? Path.of(chosen) : null;
  }
}
