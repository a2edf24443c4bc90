/*
 * Shows a window's work on its task bar item. Each Section is a ProgressHandle to which any number
 * of sources add or remove their texts. update picks the section with the highest priority that
 * has a text to show and sets busy progress and that text, or clears both. A section's text counts
 * only once its delay has passed since the first text arrived, so when a section becomes busy the
 * update is scheduled after that delay. Sections are read on the UI thread and changed from any
 * thread, so they are stored in a copy-on-write list and guard their texts with their own lock.
 */
package norterex;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TaskBar;
import org.eclipse.swt.widgets.TaskItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the work of a window on its task bar button: while a section has a text, the button shows busy progress and
 * the text of the section with the highest priority. A section's text shows only after its delay, so that short work
 * does not flicker.
 */
public final class ProgressFrame {
	@NotNull
	private final String name;
	/**
	 * Copy-on-write, so update can iterate on the UI thread while other threads add sections.
	 */
	private final List<Section> sections = new CopyOnWriteArrayList<> ();
	@Nullable
	private volatile Shell shell;

	public ProgressFrame (@NotNull String name) {
		this.name = name;
	}

	public void setShell (@NotNull Shell shell) {
		this.shell = shell;
	}

	@NotNull
	public ProgressHandle addSection (int priority, int delay, @NotNull String id) {
		final Section section = new Section (priority, delay, id);
		sections.add (section);
		return section;
	}

	private void update () {
		final Shell current = shell;
		if (current == null || current.isDisposed ()) {
			return;
		}
		final TaskBar bar = current.getDisplay ().getSystemTaskBar ();
		// Uses the window's own task bar item and otherwise the item that getItem(null) returns;
		// without any item nothing is shown.
		TaskItem item = bar != null ? bar.getItem (current) : null;
		if (item == null && bar != null) {
			item = bar.getItem (null);
		}
		if (item == null) {
			return;
		}
		Section shown = null;
		for (Section section : sections) {
			// The strict comparison means that among sections of equal priority the one added
			// first wins.
			if (section.getShownText () != null && (shown == null || section.priority > shown.priority)) {
				shown = section;
			}
		}
		// Busy (indeterminate) progress while any section shows text, and normal state when none
		// does.
		item.setProgressState (shown != null ? SWT.INDETERMINATE : SWT.DEFAULT);
		item.setOverlayText (shown != null ? shown.getShownText () : "");
	}

	@Override
	public String toString () {
		return name + sections;
	}

	private final class Section implements ProgressHandle {
		private final int priority;
		private final int delay;
		@NotNull
		private final String id;
		/**
		 * Keeps insertion order; getShownText returns the last value, and putting a new text for a
		 * source that is already present keeps that source's place.
		 */
		private final Map<Object, String> texts = new LinkedHashMap<> ();
		private long shownSince;

		Section (int priority, int delay, @NotNull String id) {
			this.priority = priority;
			this.delay = delay;
			this.id = id;
		}

		@Override
		public void setText (@NotNull Object source, @Nullable String text) {
			final boolean started;
			synchronized (this) {
				final boolean wasEmpty = texts.isEmpty ();
				if (text != null) {
					texts.put (source, text);
				}
				else {
					texts.remove (source);
				}
				// Only the change from no texts to some texts starts the delay; later changes keep
				// the original start time.
				started = wasEmpty && !texts.isEmpty ();
				if (started) {
					shownSince = System.currentTimeMillis () + delay;
				}
			}
			if (started) {
				UiThread.asyncExec (() -> {
					final Shell current = shell;
					if (current != null && !current.isDisposed ()) {
						// With a delay of 500 ms the text becomes visible at about 500 ms, when
						// this timer runs update and shownSince has passed.
						current.getDisplay ().timerExec (delay, ProgressFrame.this::update);
					}
				});
			}
			else {
				// Later changes, including removing the last text, update at once; a text still
				// within its delay still reads as null.
				UiThread.asyncExec (ProgressFrame.this::update);
			}
		}

		/** The latest text once the delay has passed, null while there is none to show. */
		@Nullable
		synchronized String getShownText () {
			// Null during the delay, so short work that ends before the delay never shows.
			if (texts.isEmpty () || System.currentTimeMillis () < shownSince) {
				return null;
			}
			String last = null;
			// LinkedHashMap offers no direct last entry, so the loop walks all values and keeps
			// the last one.
			for (String text : texts.values ()) {
				last = text;
			}
			return last;
		}

		@Override
		public String toString () {
			return id;
		}
	}
}
