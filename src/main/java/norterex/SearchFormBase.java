package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A search field above a list: applies the typed filter text to the list whenever it changes.
 */
abstract class SearchFormBase {
	/**
	 * Stays at this default until setModel replaces it.
	 */
	@NotNull private final FilterRoot filterRoot;
	@NotNull private final ParentControl parent;
	@Nullable private final FilterPopulator populator;
	@NotNull private FilterModel model = new FilterModel();

	protected SearchFormBase(@NotNull FilterRoot filterRoot, @NotNull ParentControl parent, @Nullable FilterPopulator populator) {
		this.filterRoot = filterRoot;
		this.parent = parent;
		this.populator = populator;
	}

	/**
	 * Applies the filter text (null for none) to the list.
	 *
	 * @param regex   whether the text is a regular expression
	 * @param enabled whether the filter is switched on
	 */
	protected abstract void applyFilter(@Nullable String text, boolean regex, boolean enabled, @NotNull ParentControl parent);

	/**
	 * Does not reapply the filter; the new model's flags take effect at the next text change or
	 * initialize.
	 */
	public void setModel(@NotNull FilterModel model) {
		this.model = model;
	}

	public void initialize() {
		update();
	}

	/** Applies the filter whenever the text of the holder's control changes. */
	public void attach(@NotNull ControlProvider holder) {
		final Control control = holder.getControl();
		// Modify reapplies on every keystroke and DefaultSelection (Enter) reapplies without a
		// change, so both paths go through update.
		control.addListener(SWT.Modify, event -> update());
		control.addListener(SWT.DefaultSelection, event -> update());
	}

	private void update() {
		final String text = filterRoot.getText();
		// Empty text counts as no filter, so applyFilter only ever gets null or non-empty text.
		applyFilter(text == null || text.isEmpty() ? null : text, model.isRegex(), model.isEnabled(), parent);
	}
}
