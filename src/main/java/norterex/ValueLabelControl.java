/*
 * Shows a StatusIndicator next to a text label inside its own composite. setText and setValue may
 * be called from any thread. They store pending values under the object lock and schedule a
 * ValueLabelUpdater, whose update calls refresh to push the latest text and value into the
 * widgets. setDisplayText and applyValue take effect at once and require the UI thread. Tooltips
 * go through a TooltipHandler on the label.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ValueLabelControl implements ValueTextControl {
  public static ValueLabelControl create(String text, CellLayout initialValue,
      @NotNull Composite parent) {
    return new ValueLabelControl(text, initialValue, parent);
  }

  private final Composite parent;
  private final StatusIndicator valueControl;
  private final Label label;
  private final UiUpdater updater;
  private final TooltipHandler labelFormatter;

  private String pendingText;
  private CellLayout pendingValue;

  private ValueLabelControl(@NotNull final String text, @NotNull CellLayout initialValue,
      @NotNull Composite parent) {
    this.parent = CompositeFactory.createComposite(parent);
    valueControl = new StatusIndicator(initialValue, this.parent);
    // The pending value is seeded with the initial value, so a refresh triggered only by setText
    // reapplies it.
    pendingValue = initialValue;

    label = new Label(this.parent, SWT.LEFT);
    label.setText(text);
    FormBuilder.applyFont(label);

    // The label is sized to the initial text and then cleared; real text appears on the first
    // refresh.
    ControlSizes.fixSize(label);
    label.setText("");

    LayoutBuilder.createDefault(this.parent)
        .append(valueControl.getControl())
        .addDefaultSpace()
        .append(label);

    labelFormatter = new TooltipHandler(label);
    // The tooltip handler uses the label's fixed height.
    labelFormatter.setHeight(ControlSizes.getSize(label).y);

    updater = new ValueLabelUpdater(this, 100, false, label);
  }

  @Override
  public Control getControl() {
    return parent;
  }

  @Override
  public void setText(String text) {
    synchronized (this) {
      pendingText = text;
    }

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
    UiThread.execute(() -> labelFormatter.setTooltip(text), label);
  }

  @Override
  public void setToolTipSource(@Nullable StyledTextBuilder source) {
    UiThread.execute(() -> labelFormatter.setTooltipSource(source), label);
  }

  @Override
  public void setValue(CellLayout v) {
    synchronized (this) {
      pendingValue = v;
    }

    updater.schedule();
  }

  /**
   * Also stores v as pending, so a later refresh cannot bring back an older value.
   */
  @Override
  public void applyValue(CellLayout v) {
    UiThread.assertUiThread();

    synchronized (this) {
      pendingValue = v;
    }

    // The pending value is kept even when the label is already disposed.
    if (label.isDisposed())
      return;

    valueControl.setValue(v);
  }

  /**
   * Takes text and value together under one lock so they form a matching pair, then applies them
   * outside the lock.
   */
  final void refresh() {
    if (label.isDisposed())
      return;

    String text;
    CellLayout value;
    synchronized (this) {
      text = pendingText;
      value = pendingValue;
    }

    setDisplayText(text);
    applyValue(value);
  }
}
