/*
 * Collects the output of Git commands in one bounded text buffer and mirrors it into every text
 * control the tab has created. A new control starts from the buffer's contents; later appends go
 * into the buffer under its lock and to each live control on the UI thread, which is why append
 * can be called from any thread.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The output tab of the log window: the output of the Git commands the window has run.
 */
final class LogOutputPanel implements CommandOutputSink {
	private static final int MAX_CHARS = 200_000;

	private final StringBuilder output = new StringBuilder ();
	private final List<Text> views = new ArrayList<> ();
	@Nullable
	private TabView tab;

	LogOutputPanel (@NotNull AppConfig config, @NotNull UiSettings appearance) {
	}

	@NotNull
	public TabView createTab (@NotNull String id, @NotNull TabSelection tabSelection) {
		final TabView view = new TabView (id, Translations.get ("Output"), tabSelection) {
			@NotNull
			@Override
			protected Control createControl (@NotNull Composite parent) {
				final Text text = new Text (parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
				// Locked so the copy is not taken in the middle of an append.
				synchronized (output) {
					text.setText (output.toString ());
				}
				views.add (text);
				// Disposed controls drop out of the list, so later appends stop reaching them.
				text.addDisposeListener (e -> views.remove (text));
				return text;
			}
		};
		tab = view;
		return view;
	}

	/** Adds the text to the output; may be called from any thread. */
	public void append (@NotNull String text) {
		synchronized (output) {
			output.append (text);
			// Trims from the front so only the newest MAX_CHARS stay: a buffer of 199,990 chars
			// plus 20 more is cut by its first 10.
			if (output.length () > MAX_CHARS) {
				output.delete (0, output.length () - MAX_CHARS);
			}
		}
		UiThread.asyncExec (() -> {
			// Iterates a copy, since disposing a control removes it from the list meanwhile.
			for (Text view : new ArrayList<> (views)) {
				if (!view.isDisposed ()) {
					view.append (text);
				}
			}
		});
	}

	@Override
	public void printLine (@NotNull String line) {
		append (line + "\n");
	}

	@Override
	public void printError (@NotNull String line) {
		// Errors go into the same output as ordinary lines.
		append (line + "\n");
	}

	@Override
	public OutputMode getOutputMode () {
		return OutputMode.STANDARD;
	}

	/** Brings the output tab to the front. */
	public void show () {
		if (tab != null) {
			tab.select ();
		}
	}

	public void dispose () {
		views.clear ();
		synchronized (output) {
			output.setLength (0);
		}
	}
}
