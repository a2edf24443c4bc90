/*
 * Edits an optional SSL client certificate file and its password on a preference page.
 * createControls must run first, because every other method except checkEditor dereferences the
 * two fields it creates. layoutControls then places the fields under a section title, and
 * registerEditors makes this object the validator for both.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SslClientCertificateEditor implements EditorValidator {
  private final UiContext context;

  private PathField certificateField;
  private PasswordField passwordField;

  public SslClientCertificateEditor(@NotNull UiContext context) {
    this.context = context;
  }

  @Override
  public void checkEditor(@NotNull final Editor editor) throws ValidationException {
    // Only the certificate editor is checked here. The registered password field passes through
    // without any check.
    if (certificateField != null && editor == certificateField.getEditor()) {
      final Path certificatePath = certificateField.getPath();
      // An empty field (null path) is accepted, which fits the optional section. A path that is
      // not a regular file, such as a directory or a missing file, is rejected.
      if ((certificatePath != null) && !Files.isRegularFile(certificatePath)) {
        throw new ValidationException("The provided SSL client certificate path is invalid.");
      }
    }
  }

  @Nullable
  public Path getCertificatePath() {
    return certificateField.getPath();
  }

  public void setCertificatePath(@Nullable Path certificatePath) {
    certificateField.setPath(certificatePath);
  }

  @Nullable
  public String getPassword() {
    return passwordField.getPassword();
  }

  public void setPassword(@Nullable String password) {
    passwordField.setPassword(password);
  }

  public void loadFrom(@NotNull ButtonArgs args) {
    certificateField.loadFrom(args);
    passwordField.loadFrom(args);
  }

  /**
   * Only the password field receives the font settings.
   */
  public void setupLayout(@NotNull FontSettings settings) {
    passwordField.setupLayout(settings);
  }

  public void registerEditors(@NotNull PreferencePage editorRegistry) {
    editorRegistry.registerCheckingEditor(certificateField.getEditor(), this);
    editorRegistry.registerCheckingEditor(passwordField, this);
  }

  public void createControls(@NotNull Composite parent) {
    final String fileDialogTitle = "Select Client Certificate File";
    certificateField = PathField.create("File",
                                            FileChooser.create(null, new FileChooserTitle(fileDialogTitle), fileDialogTitle),
                                            context, parent);

    passwordField = new PasswordField("Password", parent);
  }

  public void layoutControls(@NotNull FieldLayout layout) {
    layout.addSectionTitle("SSL Client Certificate (optional)", (Font) null);
    layout.nextRow();
    layout.add(certificateField);
    layout.nextRow();
    layout.add(passwordField);
  }
}
