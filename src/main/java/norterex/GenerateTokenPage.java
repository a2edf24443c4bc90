/*
 * Dialog that obtains a token from Azure DevOps. On opening it launches the browser at an OAuth
 * authorization URL, the user pastes back the code, and pressing OK exchanges that code for a
 * token on the executor. On success the token and the account list go to the callback and the
 * dialog closes; an I/O error is logged and shown in the dialog so the user can retry. The same
 * URL appears in a read-only text panel in case the browser did not open.
 */
package norterex;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

final class GenerateTokenPage extends DialogBase {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.azure");

    /**
     * Commas in the scope list are replaced by %20, so "a,b" becomes "a%20b". An empty scope
     * string falls back to vso.code_write, and the redirect URI is URL-encoded.
     */
    private final String authorizeUrl = (
        "https://app.vssps.visualstudio.com/oauth2/authorize?" +
            "client_id=" + AzureClient.CLIENT_ID + "&" +
            "response_type=Assertion&" +
            "state=nothing&" +
            "scope=" + (AzureClient.SCOPES.length() > 0 ? AzureClient.SCOPES.replace(",", "%20") : "vso.code_write") + "&" +
            "redirect_uri=" + StringUtil.urlEncode(AzureClient.REDIRECT_URI)
    );

    private final TokenCallback callback;
    private final ProxySettings context;
    private final Executor executor;
    private final ServiceRegistry services;
    private final UiContext progress;

    private LabeledField codeField;

    public GenerateTokenPage(
        @NotNull final TokenCallback callback,
        @NotNull final ProxySettings context,
        @NotNull final Executor executor,
        @NotNull final ServiceRegistry services,
        @NotNull final UiContext progress) {
        super(
            268437616,
            "sgAzureGenerateToken",
            "Enter the generated code",
            "Authenticate at Azure DevOps and enter the generated token.",
            progress);

        this.callback = callback;
        this.context = context;
        this.executor = executor;
        this.services = services;
        this.progress = progress;
        this.setOkButtonText("Request Access Token");
    }

    @Override
    protected void onOpened() {
        super.onOpened();
        BrowserLauncher.open(this.authorizeUrl);
    }

    @Override
    protected void okPressed() {
        // The code is read on the UI thread before the work is handed off, and both buttons are
        // disabled so a second request cannot start while one runs.
        final String code = this.codeField.getText();
        final Shell shell = getDialogShell();
        shell.setCursor(UiThread.getSystemCursor(SWT.CURSOR_WAIT));
        this.getOkButton().setEnabled(false);
        this.getCancelButton().setEnabled(false);
        this.executor.execute(() -> {
            // Single-element arrays carry results out of the background lambda into the UI-thread
            // lambda, since captured locals must be effectively final.
            final String[] token = new String[1];
            @SuppressWarnings({"rawtypes"})
            final List[] apis = new List[1];
            final String[] error = new String[1];

            try {
                final ConnectionContext context = new ConnectionContext(this.context, this.progress);

                final ApiPair pair = AzureClient.requestToken(
                    code,
                    this.services,
                    context,
                    this.progress);

                // The pair's first value is the token handed to the callback; the second is used
                // as the token for listing accounts.
                token[0] = (String) pair.first;
                apis[0] = AzureClient.fetchAccounts(
                    new TokenResult((String) pair.second, false),
                    this.services,
                    context,
                    this.progress);
            } catch(IOException error2) {
                LOG.error(error2.getMessage(), error2);
                error[0] = error2.getMessage();
            } catch(AzureHttpException error3) {
                closeWithResult(-1);
                return;
            }

            UiThread.runInUiThread(() -> {
                shell.setCursor(null);
                this.getOkButton().setEnabled(true);
                this.getCancelButton().setEnabled(true);

                // Both the token and the accounts must be present to accept. Otherwise only a
                // recorded error message is shown, and focus returns to the code field.
                if (token[0] != null && apis[0] != null) {
                    this.callback.onTokenGenerated(token[0], apis[0]);
                    super.okPressed();
                } else if (error[0] != null) {
                    this.showMessage(
                        error[0],
                        true
                    );

                    this.codeField.focus();
                }
            }, shell);
        });
    }

    @Override
    @NotNull
    protected Control createPanel(@NotNull final Composite composite) {
        final Composite top = CompositeFactory.createComposite(composite);

        this.codeField = new LabeledField(
            "Code",
            false,
            top);

        this.codeField.addListener(this.fieldListener);

        final TextPanel link = new TextPanel(
            "Link",
            true,
            300,
            100,
            top);

        link.addListener(this.fieldListener);

        // Read-only so the URL can be selected and copied but not altered.
        link.setEditable(false);
        link.setText(this.authorizeUrl);

        final FieldLayout layout = FieldLayout.create(top);

        layout.add(this.codeField);
        layout.newRow();

        layout.add(LabelFactory.createLabel(
            "Your browser should have opened automatically, let you authenticate with your preferred account at Azure DevOps and grant access to " + ProductInfo.getName() + ". If this didn't happen, manually open following link:",
            UiThread.getTheme().getLabelColor(), 400 * GcState.averageCharWidth(top),
            top));

        layout.newRow();
        layout.add(link.getControl());

        return top;
    }
}
