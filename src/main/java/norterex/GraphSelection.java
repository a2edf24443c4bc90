/*
 * Keeps the files of the last shown commit range and lists them in a multi-select table, keeping
 * only names that contain the filter text. showRange replaces the held list and hands refresh to
 * UiThread.execute with the table. refresh rebuilds the table from the list, and does nothing
 * until createTab's control has built the table. Because createControl ends by calling refresh, a
 * range shown before the tab opens still appears once it opens. dispose empties the list and
 * disposes the table.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The controller of the log window's files tab: it lists the files of the commit range the range actions show,
 * filtered by the window's file filter.
 */
final class GraphSelection {
	private final LogModelState modelState;
	private final AppConfig config;
	private final boolean showUnchanged;
	private final ProviderRouter providerRouter;
	private final Object fileViewers;
	private final Object mergeTools;
	private final Clipboard clipboard;
	/**
	 * Handed out by getFileFilter and edited in place; refresh reads its text at that moment, so
	 * an edit shows only after the next refresh.
	 */
	private final StringBuilder fileFilter = new StringBuilder ();
	private final List<Object> files = new ArrayList<> ();
	@Nullable private RangeActions rangeActions;
	@Nullable private Object statusModel;
	@Nullable private LogDelegate delegate;
	@Nullable private LogInputHandler input;
	/**
	 * Null until the tab's createControl runs, which refresh checks before touching it.
	 */
	@Nullable private Table table;

	GraphSelection (@NotNull LogModelState modelState, @NotNull AppConfig config, boolean showUnchanged, @NotNull ProviderRouter providerRouter,
	                Object fileViewers, Object mergeTools, @NotNull Clipboard clipboard) {
		this.modelState = modelState;
		this.config = config;
		this.showUnchanged = showUnchanged;
		this.providerRouter = providerRouter;
		this.fileViewers = fileViewers;
		this.mergeTools = mergeTools;
		this.clipboard = clipboard;
	}

	public void setRangeActions (@NotNull RangeActions rangeActions) {
		this.rangeActions = rangeActions;
	}

	public void setStatusModel (@Nullable Object statusModel) {
		this.statusModel = statusModel;
	}

	/** The text the listed paths must contain; empty for all. */
	@NotNull
	public StringBuilder getFileFilter () {
		return fileFilter;
	}

	@NotNull
	public TabView createTab (@NotNull TabSelection ids, @NotNull UiSettings appearance) {
		return new TabView ("files", Translations.get ("Files"), ids) {
			@NotNull
			@Override
			protected Control createControl (@NotNull Composite parent) {
				table = new Table (parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL);
				refresh ();
				return table;
			}
		};
	}

	public void initialize (@NotNull LogDelegate delegate, @NotNull Object commandRegistry, @NotNull ActionHost actionHost,
	                        @NotNull LogInputHandler input, @NotNull Object commitLinker, Object diffOpener,
	                        @NotNull LogViewLocation location, Object features) {
		this.delegate = delegate;
		this.input = input;
	}

	/** Lists the files of the range; a null selection clears the list. */
	void showRange (@Nullable LogSelection selection, @NotNull List commits, @NotNull List files, boolean reload) {
		// Cleared before the null check, so a null selection leaves an empty list and an empty
		// table.
		this.files.clear ();
		if (selection != null) {
			// When the range has no files and showUnchanged is set, the commits are listed
			// instead; for example, no files and two commits give two rows.
			this.files.addAll (files.isEmpty () && showUnchanged ? commits : files);
		}
		UiThread.execute (this::refresh, table);
	}

	/** Fills the table with the files that pass the filter. */
	public void refresh () {
		if (table == null || table.isDisposed ()) {
			return;
		}
		table.removeAll ();
		final String filter = fileFilter.toString ();
		for (Object file : files) {
			final String name = String.valueOf (file);
			// A case-sensitive substring test: filter "src" keeps "src/A.java" but drops
			// "SRC/A.java", and an empty filter keeps every file.
			if (filter.isEmpty () || name.contains (filter)) {
				new TableItem (table, SWT.NONE).setText (name);
			}
		}
		PanelContainer.reallocate (table);
	}

	public void dispose () {
		files.clear ();
		if (table != null && !table.isDisposed ()) {
			table.dispose ();
		}
	}
}
