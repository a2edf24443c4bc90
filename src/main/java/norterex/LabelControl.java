/*
 * Label whose text can be set from any thread. setText stores the text under the object lock and
 * schedules a LabelUpdater, whose update calls refresh. refresh reads the latest pending text and
 * shows it through setDisplayText, which requires the UI thread. Several setText calls before a
 * refresh collapse into the last one. Tooltip changes are passed through UiThread.execute.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LabelControl implements TextControl {
  public static LabelControl create(String text, @NotNull Composite parent) {
    return new LabelControl(text, parent);
  }

  private final UiUpdater updater;

  private final Label label;

  private String pendingText;

  private LabelControl(@NotNull final String text, @NotNull Composite parent) {
    label = new Label(parent, SWT.CENTER);
    label.setText(text);
    FormBuilder.applyFont(label);

    // The label is sized to fit the initial text and then cleared, so its size is fixed before any
    // real text arrives.
    ControlSizes.fixSize(label);
    label.setText("");

    updater = new LabelUpdater(this, 100, false, label);
  }

  @Override
  public Control getControl() {
    return label;
  }

  @Override
  public void setText(String text) {
    synchronized (this) {
      pendingText = text;
    }

    // Only the latest pending text is shown; scheduling never queues the text itself.
    updater.schedule();
  }

  @Override
  public void setDisplayText(String text) {
    UiThread.assertUiThread();

    if (label.isDisposed())
      return;

    label.setText(StringUtil.toDisplayText(text));
  }

  @Override
  public void setToolTipText(@Nullable String text) {
    UiThread.execute(() -> label.setToolTipText(text), label);
  }

  @Override
  public void setToolTipSource(@Nullable StyledTextBuilder source) {
    UiThread.execute(() -> label.setToolTipText(source != null ? source.toPlainText() : null),
        label);
  }

  /**
   * The pending text is read under the same lock setText uses, then displayed outside the lock.
   */
  final void refresh() {
    if (label.isDisposed())
      return;

    String text;
    synchronized (this) {
      text = pendingText;
    }

    setDisplayText(text);
  }
}
