/*
 * Keeps the last 2000 log lines in a static buffer shared by all instances and mirrors them into
 * every open log tab. The first instance wraps the logging provider, so each message goes to the
 * previous provider and then into the buffer; stat messages go into the same buffer. A tab starts
 * from the buffer's contents and then gets each new line appended.
 */
package norterex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * Shows the latest lines of the application log in a tab.
 */
public final class DebugLogPanel implements StatSink {
	private static final int MAX_LINES = 2000;
	/**
	 * Guarded by its own lock, since log calls arrive from any thread.
	 */
	private static final Deque<String> LINES = new ArrayDeque<>();
	/**
	 * Copy-on-write, so append can iterate the views while tabs open or close.
	 */
	private static final List<Text> VIEWS = new CopyOnWriteArrayList<>();
	private static boolean installed;

	public DebugLogPanel () {
		install ();
	}

	@NotNull
	public TabView createTab (@NotNull String id, @NotNull TabSelection tabSelection) {
		return new TabView (id, Translations.get ("Debug Log"), tabSelection) {
			@NotNull
			@Override
			protected Control createControl (@NotNull Composite parent) {
				final Text text = new Text (parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
				synchronized (LINES) {
					text.setText (String.join (System.lineSeparator (), LINES));
				}
				VIEWS.add (text);
				text.addDisposeListener (e -> VIEWS.remove (text));
				return text;
			}
		};
	}

	@Override
	public void logStat (@NotNull String message) {
		append (message);
	}

	private static synchronized void install () {
		// Later instances skip wrapping; another wrapper would add each log line twice.
		if (installed) {
			return;
		}
		installed = true;
		final LoggerFactory.Provider delegate = LoggerFactory.getProvider ();
		LoggerFactory.setProvider (new LoggerFactory.Provider () {
			@Override
			public boolean isEnabled (@NotNull String name, @NotNull Logger.Level level) {
				return delegate.isEnabled (name, level);
			}

			@Override
			public void log (@NotNull String name, @NotNull Logger.Level level, String message, Throwable t) {
				delegate.log (name, level, message, t);
				append (LoggerFactory.format (name, level, message, t));
			}
		});
	}

	private static void append (@NotNull String line) {
		synchronized (LINES) {
			LINES.addLast (line);
			if (LINES.size () > MAX_LINES) {
				LINES.removeFirst ();
			}
		}
		for (Text view : VIEWS) {
			if (!view.isDisposed ()) {
				// Widgets may only be changed on their display's thread, so the append is queued
				// there and disposal is checked again when it runs.
				view.getDisplay ().asyncExec (() -> {
					if (!view.isDisposed ()) {
						view.append (System.lineSeparator () + line);
					}
				});
			}
		}
	}
}
