/*
 * Builds a three-choice window style picker with a clickable icon and short feature notes for each
 * choice, and reports the chosen WindowType to an optional listener. createPanel creates the radio
 * buttons, so it must run before setFilter or selectLog, which use them. The style field tracks
 * the choice. User selection updates it through onPaneSelected, which notifies only on an actual
 * change, while save sends it every time.
 */
package norterex;

import java.util.function.Consumer;

import com.miratra.norterex.IconRegistry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WindowStylePanel {

  /**
   * Receives WindowType values from onPaneSelected and save.
   */
  @Nullable
  private final Consumer listener;

  private RadioButton standardPane;
  private RadioButton logPane;
  private RadioButton workingTreePane;

  /**
   * Can be changed by createPanel when the standard style is unavailable, and afterwards by each
   * pane selection.
   */
  @NotNull
  private WindowType style;

  public WindowStylePanel(@NotNull WindowType style, @Nullable Consumer listener) {
    this.style = style;
    this.listener = listener;
  }

  /**
   * Builds the buttons, icons, notes and help label in one grid on a padded child of parent, and
   * returns that child.
   */
  @NotNull
  public Control createPanel(boolean standardAvailable, boolean videoAvailable, @NotNull Composite parent) {
    final Composite composite = CompositeFactory.padded(parent);

    final ButtonGroup buttonGroup = new ButtonGroup();

    standardPane = new RadioButton("Standard (workflow oriented)", buttonGroup, composite);
    // When standardAvailable is false the Standard button stays disabled, and refreshPane ignores
    // clicks on its icon.
    standardPane.setEnabled(standardAvailable);
    logPane = new RadioButton("Log Graph (commit oriented)", buttonGroup, composite);
    workingTreePane = new RadioButton("Working Tree (file oriented)", buttonGroup, composite);
    // These selects come before the change listeners are attached below, so they are not reported
    // to the listener. If standard is requested but unavailable, style is rewritten to log without
    // notification. Any style other than standard or log selects Working Tree.
    switch (style) {
      case standard:
        if (standardAvailable) {
          standardPane.select();
        }
        else {
          style = WindowType.log;
          logPane.select();
        }
        break;
      case log:
        logPane.select();
        break;
      default:
        workingTreePane.select();
        break;
    }

    final Control standardControl = createIcon(IconRegistry.getSwitchWindowStdLarge(), "Standard", standardPane, composite);
    final Control logControl = createIcon(IconRegistry.getSwitchWindowLogLarge(), "Log", logPane, composite);
    final Control workingTreeControl = createIcon(IconRegistry.getSwitchWindowWtLarge(), "Working Tree", workingTreePane, composite);

    // A single shared listener ignores which pane fired and re-reads all three buttons.
    final EditorListener editorListener = pane -> onPaneSelected();
    standardPane.addChangeListener(editorListener);
    logPane.addChangeListener(editorListener);
    workingTreePane.addChangeListener(editorListener);

    final GridBuilder grid = GridBuilder.create(composite);
    grid.addSpacer();
    grid.addColumn();
    grid.addSpacer();
    grid.addColumn();
    grid.addSpacer();

    grid.addSeparator();

    grid.nextRow();
    grid.place(standardControl, grid.currentRow(), 0, Alignment.BEGIN, Alignment.CENTER);
    grid.place(logControl, grid.currentRow(), 2, Alignment.BEGIN, Alignment.CENTER);
    grid.place(workingTreeControl, grid.currentRow(), 4, Alignment.BEGIN, Alignment.CENTER);
    grid.endRow();

    grid.nextRow();
    grid.place(standardPane, grid.currentRow(), 0);
    grid.place(logPane, grid.currentRow(), 2);
    grid.place(workingTreePane, grid.currentRow(), 4);
    grid.endRow();

    grid.nextRow();
    grid.place(
            CompositeFactory.createLabel(
                    "- Working Tree and Graph\n" +
                    "- repository tabs",
    composite), grid.currentRow(), 0, Alignment.BEGIN, Alignment.BEGIN);
    grid.place(
            CompositeFactory.createLabel(
                    "- Working Tree as graph node\n" +
                    "- full feature set",
    composite), grid.currentRow(), 2, Alignment.BEGIN, Alignment.BEGIN);
    grid.place(
            CompositeFactory.createLabel(
                    "- needs Log window for full history\n" +
                    "- file display from submodules",
    composite), grid.currentRow(), 4, Alignment.BEGIN, Alignment.BEGIN);
    grid.build();

    // The help text wraps at the width of 300 average characters of the composite's font.
    final int wrap = 300 * FontUtil.averageCharWidth(composite);
    // The help text depends on videoAvailable.
    grid.place(LabelFactory.create(videoAvailable
                                      ? "[https://www.youtube.com/watch?v=T7kLnlS4pC8&t=22s Watch our short introduction video] to help you choose the best style for your workflow."
                                      : "[https://docs.example/window-styles-and-cat-toys/ What are these icons?]", UiThread.fontSettings().asFont(), wrap, composite, LabelStyle.DEFAULT),
               grid.nextRow(), 0, 1, grid.rowCount() + 1);

    return composite;
  }

  public void setFilter(ButtonArgs args) {
    standardPane.applyFilter(args);
    workingTreePane.applyFilter(args);
    logPane.applyFilter(args);
  }

  public void selectLog() {
    logPane.select();
  }

  @NotNull
  public WindowType getStyle() {
    return style;
  }

  /** Hands the chosen style to the listener, as a change of the selection does. */
  public void save() {
    // Unlike onPaneSelected, this sends the style even when it has not changed.
    if (listener != null) {
      listener.accept(style);
    }
  }

  @NotNull
  private Control createIcon(Nameable action, String paneName, RadioButton associatedPane, Composite parent) {
    // A mouse press on the icon selects its pane, just as a click on the radio button would.
    final Control control = CompositeFactory.createIconLabel(action.getIcon(), parent);
    control.setToolTipText("The image used to identify the " + paneName + " window.");
    control.addListener(SWT.MouseDown, e -> refreshPane(associatedPane));
    return control;
  }

  private void onPaneSelected() {
    // The style is read from the buttons in order; if neither Standard nor Log is selected, the
    // result is the working tree style.
    final WindowType refreshedStyle =
            standardPane.isSelected() ? WindowType.standard :
            logPane.isSelected() ? WindowType.log :
            WindowType.wt;
    if (style == refreshedStyle) return;
    style = refreshedStyle;
    if (listener != null) {
      listener.accept(refreshedStyle);
    }
  }

  private void refreshPane(RadioButton pane) {
    // Clicks on a disabled pane are ignored. The disposed check after select keeps refresh from
    // touching a control that is already gone.
    if (!pane.isEnabled()) return;
    pane.select();
    if (pane.getControl().isDisposed()) return;
    pane.refresh();
  }
}
