/*
 * Builds a borderless two-column panel with a labelled text field and a Choose... button. The
 * button opens the given file chooser, starting from the path currently entered, and writes any
 * chosen path back into the field. getPath and setPath convert between the field's text and a
 * Path. loadFrom registers the field and then the button with the button args.
 */
package norterex;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled field for the path of a file with a button that picks the file in a file chooser.
 */
public final class PathField implements ControlProvider {
  @NotNull
  private final Composite panel;
  @NotNull
  private final LabeledField field;
  @NotNull
  private final Button browseButton;

  private PathField(@NotNull String label, @NotNull FileChooser chooser, @NotNull UiContext context, @NotNull Composite parent) {
    panel = new Composite(parent, SWT.NONE);
    final GridLayout layout = new GridLayout(2, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    panel.setLayout(layout);
    field = LabeledField.create(label, panel);
    // The layout data goes on the field control's parent, the container placed in this panel's
    // grid, so that it takes the spare width while the button keeps its natural size.
    field.getControl().getParent().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    browseButton = new Button(panel, SWT.PUSH);
    browseButton.setText("Choose...");
    browseButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
    browseButton.addListener(SWT.Selection, e -> {
      final Path chosen = chooser.choose(context.getShell(), getPath());
      // A null choice, such as a cancelled dialog, leaves the field as it was.
      if (chosen != null) {
        setPath(chosen);
      }
    });
  }

  @NotNull
  public static PathField create(@NotNull String label, @NotNull FileChooser chooser, @NotNull UiContext context, @NotNull Composite parent) {
    return new PathField(label, chooser, context, parent);
  }

  @NotNull
  public Editor getEditor() {
    return field;
  }

  /** The entered path, null if the field is blank or holds no valid path. */
  @Nullable
  public Path getPath() {
    final String value = field.getValue();
    // Null or all-whitespace text gives null rather than an empty path.
    if (value == null || value.isBlank()) {
      return null;
    }
    try {
      // Surrounding whitespace is trimmed first. Text that this file system rejects as a path
      // yields null instead of an exception.
      return Path.of(value.trim());
    } catch (InvalidPathException ex) {
      return null;
    }
  }

  public void setPath(@Nullable Path path) {
    // A null path is passed on as null, which clears whatever the field shows.
    field.setValue(path != null ? path.toString() : null);
  }

  public void loadFrom(@NotNull ButtonArgs args) {
    field.loadFrom(args);
    // The button is registered after the field's own controls.
    args.add(browseButton);
  }

  @Override
  public Control getControl() {
    return panel;
  }
}
