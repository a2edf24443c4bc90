package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An error dialog for an exception, shown once the caller says what happens when it is closed.
 */
public final class ErrorDialog {
  @NotNull
  private final AbstractDialog dialog;

  private ErrorDialog(@NotNull AbstractDialog dialog) {
    this.dialog = dialog;
  }

  @NotNull
  public static ErrorDialog show(@NotNull Throwable exception, @NotNull String title, boolean markup, @NotNull UiContext uiContext) {
    final String message = exception.getMessage() != null ? exception.getMessage() : exception.getClass().getSimpleName();
    final String details = exception instanceof GitException gitException ? gitException.getDetails() : null;
    return new ErrorDialog(Dialogs.error("sgError", I18n.translate(title), message, details, markup, uiContext));
  }

  /** Shows the dialog and hands the code it was closed with to the handler. */
  public void onClose(@NotNull ResultHandler handler) {
    dialog.open(handler);
  }
}
