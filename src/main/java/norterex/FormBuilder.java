/*
 * Builds a row of controls inside its own child composite, passing each one through placeControl
 * into a LayoutBuilder. The constructor adds the left inset. Each add method creates a widget in
 * that composite and places it, and getControl then adds the right inset and returns the
 * composite. A related control placed after the first one gets a related space before it. Outside
 * native style, it also gets a vertical line painted to the right of the control before it.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FormBuilder {
  public static SliderControl createSlider(Composite parent) {
    return new DefaultSliderControl(parent);
  }

  /**
   * Native style sets the label font's Font directly; otherwise the label font applies itself to
   * the control.
   */
  public static void applyFont(Control control) {
    if (OsUtil.useNativeStyle())
      control.setFont(UiThread.getLabelFont().getFont());
    else
      UiThread.getLabelFont().apply(control);
  }

  private final Composite parent;
  private final LayoutBuilder builder;

  /**
   * Stays false until the first control is placed, so the first control never gets a related space
   * or separator.
   */
  private boolean firstRowAdded;
  /**
   * Controls that precede a separator line. The list is created lazily, together with the single
   * paint listener that draws the lines.
   */
  private List<Control> separators;

  public FormBuilder(@NotNull Composite parent) {
    this.parent = CompositeFactory.createComposite(parent);
    builder = LayoutBuilder.create(20, this.parent);
    // Add leading margin to the parent element.
    builder.addSpace(UiMetrics.getInstance().getInsets().left);
  }

  public @NotNull Composite getParent() {
    return parent;
  }

  public @NotNull Control getControl() {
    // Each call appends another right inset, so call this once, after the last control has been
    // added.
    builder.addSpace(UiMetrics.getInstance().getInsets().right);
    return parent;
  }

  public @NotNull ComboControl addInput(String uid) {
    return addInputWithSpacing(uid, true);
  }

  /**
   * properStyle is passed as the related flag, so false leaves out the related space and the
   * separator before the input.
   */
  public @NotNull ComboControl addInputWithSpacing(String uid, boolean properStyle) {
    ComboInput control = new ComboInput(uid, parent);
    placeControl(control.getControl(), true, properStyle, 0, 0);

    return control;
  }

  public @NotNull TextControl addLabel(String uid) {
    return addLabelWithTooltip(uid, null);
  }

  public @NotNull TextControl addLabelWithTooltip(String uid, @Nullable String tooltip) {
    LabelControl control = LabelControl.create(uid, parent);
    control.setToolTipText(tooltip);
    placeControl(control.getControl(), false, true, 0, 0);

    return control;
  }

  public @NotNull ValueTextControl addValueLabel(String uid, CellLayout initialValue) {
    ValueLabelControl control = ValueLabelControl.create(uid, initialValue, parent);
    // Value labels start with an empty tooltip, while plain labels take the caller's tooltip,
    // which may be null.
    control.setToolTipText("");
    placeControl(control.getControl(), false, true, 0, 0);

    return control;
  }

  public @NotNull VisibilityControl addLink(@NotNull String uid, @NotNull Listener listener) {
    Link link = new Link(parent, SWT.NONE);
    GcState.configure(link);
    // The whole escaped text becomes one anchor, so the entire link is clickable.
    link.setText("<a>" + TextEscaper.escape(uid, ArgumentItem.label, parent) + "</a>");
    ControlSizes.fixSize(link);
    // Links start hidden after being sized; LinkItem.setVisible shows them.
    link.setVisible(false);
    link.addListener(SWT.Selection, listener);

    applyFont(link);

    // Adds a space of 4 before the link and 4 after it.
    placeControl(link, false, true, 4, 4);

    return new LinkItem(this, link);
  }

  public @NotNull TextControl addLabelWithAction(String uid,
      PopupMenuProvider provider) {
    LabelControl control = LabelControl.create(uid, parent);
    Control widget = control.getControl();

    // Releasing the mouse on the label opens the provider's popup menu anchored to the label.
    widget.addListener(SWT.MouseUp, event -> PopupMenus.showMenu(widget, provider));

    placeControl(widget, false, true, 0, 0);

    return control;
  }

  public @NotNull ValueSettable addButton(@NotNull CellLayout value, @NotNull Runnable wrapper) {
    StatusIndicator inner = new StatusIndicator(value, parent);
    Control control = inner.getControl();

    // Releasing the mouse on the indicator runs the wrapper; the returned holder only forwards
    // values to the indicator.
    control.addListener(SWT.MouseUp, event -> wrapper.run());

    ValueSettable holder = new ValueControlItem(this, inner, control);
    placeControl(holder.getControl(), false, true, 4, 4);

    return holder;
  }

  public @NotNull SliderControl addSlider() {
    return addControl(createSlider(parent));
  }

  public @NotNull SliderControl addControl(SliderControl control) {
    placeControl(control.getControl(), false, false, 0, 0);

    return control;
  }

  public void addSpacer() {
    // An empty label placed as partial and unrelated, so no separator or related space comes
    // before it.
    placeControl(new Label(parent, SWT.NONE), true, false, 0, 0);
  }

  private void placeControl(Control control, boolean partial, boolean related, int margin,
      int topMargin) {
    // Widgets must be created in this builder's composite, because the separator target is taken
    // from that composite's children.
    Assertions.check(control.getParent() == parent);
    if (firstRowAdded) {
      if (related) {
        if (!OsUtil.useNativeStyle()) {
          // Collect separators between related controls.
          Control[] children = parent.getChildren();
          // A previous sibling must exist to carry the separator.
          Assertions.check(children.length > 1);

          if (separators == null) {
            separators = new ArrayList<>();

            // Registered only once; it reads the shared separators list on every paint, so
            // controls added later are drawn too.
            parent.addListener(SWT.Paint, event -> {
              // The line colour is an even blend of the current background and foreground.
              RGB lineRgb = UiThread.blend(event.gc.getBackground(),
                  event.gc.getForeground(), 0.5);
              Color line = new Color(lineRgb);
              event.gc.setForeground(line);

              int mh = parent.getSize().y;
              // mw is half the spacing, scaled by the parent's zoom. For example, a previous
              // control at x 10 with width 50 and mw 4 gets its line at x 64, running the full
              // composite height.
              int mw = UiMetrics.getInstance().getSpacing() * GcState.getZoom(parent) / 2;
              for (Control c : separators) {
                Rectangle r = c.getBounds();
                int mx = r.x + r.width + mw;
                event.gc.drawLine(mx, 0, mx, mh);
              }
            });
          }

          // The control being placed is the newest child, so the control before it sits at length
          // - 2.
          separators.add(children[children.length - 2]);
        }

        // The related space is added in both styles; only the separator depends on native style.
        builder.addRelatedSpace();
      }
    }
    // margin adds space before the control, and topMargin adds space after it.
    if (margin > 0)
      builder.addSpace(margin);
    // Partial controls are added with addFilling, the others with add; both are centred.
    if (partial)
      builder.addFilling(control, Alignment.CENTER);
    else
      builder.add(control, Alignment.CENTER);
    if (topMargin > 0)
      builder.addSpace(topMargin);

    firstRowAdded = true;
  }
}
