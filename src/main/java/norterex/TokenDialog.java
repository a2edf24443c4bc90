/*
 * Builds a window that links to the provider's authorization page and takes the code the user
 * copies from there. Generate trims the code, disables itself and runs the exchange on the
 * executor, off the UI thread. The outcome comes back through UiThread.asyncExec: a token goes to
 * the consumer and closes the window, and a failure re-enables the button and shows the message.
 */
package norterex;

import java.util.concurrent.Executor;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * Lets the user authorize NorteRex on the hosting server in the browser and enter the code shown there; the code is
 * exchanged for a token in the background and the token handed on.
 */
final class TokenDialog {
	/**
	 * Both the authorization URL and the code exchange get this same value.
	 */
	private static final int REQUEST_INDEX = 0;

	private final Function<Integer, String> authorizeUrl;
	private final BiFunction<String, Integer, String> exchangeCode;
	private final Consumer<String> tokenConsumer;
	private final Executor executor;
	private final String providerName;
	private final UiContext uiContext;

	TokenDialog(@NotNull Function<Integer, String> authorizeUrl, @NotNull BiFunction<String, Integer, String> exchangeCode,
	            @NotNull Consumer<String> tokenConsumer, @NotNull Executor executor, @NotNull String providerName, @NotNull UiContext uiContext) {
		this.authorizeUrl = authorizeUrl;
		this.exchangeCode = exchangeCode;
		this.tokenConsumer = tokenConsumer;
		this.executor = executor;
		this.providerName = providerName;
		this.uiContext = uiContext;
	}

	/** Opens the dialog; the token arrives at the consumer after the user has confirmed a code. */
	public void open(@NotNull Gravity gravity) {
		final Shell parent = uiContext.getShell();
		// Without a parent shell the window is a plain top-level shell on the default display, not
		// application modal.
		final Shell shell = parent != null ? new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL) : new Shell(Display.getDefault());
		shell.setText("Generate " + providerName + " Token");
		shell.setLayout(new GridLayout(2, false));

		final String url = authorizeUrl.apply(REQUEST_INDEX);
		final Link link = new Link(shell, SWT.WRAP);
		link.setText("1. <a>Authorize NorteRex on " + providerName + "</a> in the browser.");
		link.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// The URL is built once when the window opens, so every click opens the same address.
		link.addListener(SWT.Selection, e -> BrowserLauncher.open(url));

		new Label(shell, SWT.NONE).setText("2. Code:");
		final Text codeText = new Text(shell, SWT.BORDER | SWT.SINGLE);
		codeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Label status = new Label(shell, SWT.WRAP);
		status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		final Button ok = new Button(shell, SWT.PUSH);
		ok.setText("Generate");
		ok.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		final Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText("Cancel");
		cancel.addListener(SWT.Selection, e -> shell.close());
		shell.setDefaultButton(ok);

		ok.addListener(SWT.Selection, e -> {
			final String code = codeText.getText().trim();
			if (code.isEmpty()) {
				status.setText("Please enter the code shown by " + providerName + ".");
				return;
			}
			// Stays disabled until the exchange ends, so a second click or Enter can't start
			// another request meanwhile.
			ok.setEnabled(false);
			status.setText("Requesting the token ...");
			executor.execute(() -> {
				String token = null;
				String error = null;
				try {
					token = exchangeCode.apply(code, REQUEST_INDEX);
				} catch (RuntimeException ex) {
					error = ex.getMessage();
				}
				final String result = token;
				final String message = error;
				// Widgets may only be touched on the UI thread, so the outcome is posted there.
				UiThread.asyncExec(() -> {
					if (result != null) {
						// The token is handed on even if the window was closed in the meantime.
						tokenConsumer.accept(result);
						if (!shell.isDisposed()) {
							shell.close();
						}
					} else if (!shell.isDisposed()) {
						ok.setEnabled(true);
						status.setText("Could not get a token" + (message != null ? ": " + message : "."));
						// Relayout so the wrapped status text gets the height it needs.
						shell.layout(true, true);
					}
				});
			});
		});

		shell.pack();
		if (parent != null && gravity != Gravity.NONE) {
			final org.eclipse.swt.graphics.Rectangle p = parent.getBounds();
			final org.eclipse.swt.graphics.Point size = shell.getSize();
			// Centered horizontally and a third of the way down the parent. For example, with a
			// 900-pixel-tall parent and a 300-pixel dialog, the dialog's top sits 200 pixels below
			// the parent's top.
			shell.setLocation(p.x + (p.width - size.x) / 2, p.y + (p.height - size.y) / 3);
		}
		shell.open();
	}
}
