package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labeled text input of one or more lines; the label and the text are placed by the caller's layout.
 */
public class TextPanel extends Editor {
	@NotNull
	private final Label label;
	@NotNull
	private final Text text;
	private final List<EditorListener> listeners = new ArrayList<>();

	public TextPanel(@NotNull String label, boolean multiLine, int width, int height, @NotNull Composite parent) {
		this(label, multiLine, width, height, true, parent);
	}

	/**
	 * @param width  the preferred width of the text in pixels
	 * @param height the preferred height of the text in pixels (multi-line only)
	 * @param wrap   whether long lines wrap
	 */
	public TextPanel(@NotNull String label, boolean multiLine, int width, int height, boolean wrap, @NotNull Composite parent) {
		this.label = new Label(parent, SWT.NONE);
		this.label.setText(label + ":");
		final int style = multiLine ? SWT.MULTI | SWT.V_SCROLL | (wrap ? SWT.WRAP : SWT.H_SCROLL) : SWT.SINGLE;
		this.text = new Text(parent, SWT.BORDER | style);
		final GridData data = new GridData(SWT.FILL, multiLine ? SWT.FILL : SWT.CENTER, true, multiLine);
		data.widthHint = width;
		if (multiLine) {
			data.heightHint = height;
		}
		this.text.setLayoutData(data);
		this.text.addModifyListener(e -> notifyChanged());
	}

	@NotNull
	public Label getLabel() {
		return label;
	}

	@NotNull
	public Label getLabelControl() {
		return label;
	}

	@NotNull
	public Text getControl() {
		return text;
	}

	@NotNull
	public Text getTextControl() {
		return text;
	}

	@NotNull
	public Text getTextWidget() {
		return text;
	}

	/** The control below the label when both are stacked. */
	@NotNull
	public Text getBottomControl() {
		return text;
	}

	/** The input, null if it is blank. */
	@Nullable
	public String getText() {
		final String value = text.getText();
		return value.isBlank() ? null : value;
	}

	/** The input without leading and trailing white-space, null if it is blank. */
	@Nullable
	public String getPromptOrNull() {
		final String value = getText();
		return value != null ? value.strip() : null;
	}

	public void setText(@Nullable String value) {
		text.setText(value != null ? value : "");
	}

	public void setEditable(boolean editable) {
		text.setEditable(editable);
	}

	/** Lets the label take the same width as the other labels of the group. */
	public void attachTo(@NotNull ButtonArgs group) {
		group.register(label);
	}

	public void addListener(@NotNull EditorListener listener) {
		listeners.add(listener);
	}

	public void addChangeListener(@NotNull EditorListener listener) {
		addListener(listener);
	}

	/** Tells the listeners that the input has changed. */
	public void notifyChanged() {
		for (EditorListener listener : new ArrayList<>(listeners)) {
			listener.editorChanged(this);
		}
	}

	@Override
	public boolean setFocus() {
		return text.setFocus();
	}
}
