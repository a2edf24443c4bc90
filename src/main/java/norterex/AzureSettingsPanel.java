/*
 * Builds and drives the Azure account settings form: a token field, a button that opens the
 * token-generation dialog, and an SSH checkbox, laid out under explanatory notes. The tokenEdited
 * flag tracks where the current token came from, and on save it decides whether the token is
 * stored as a manual access token or as a refresh token. createControls must run before loading,
 * registering or laying out, because it assigns the widgets the other methods use. Validation
 * checks the token and then saves, and saving also clears the account URL and cached client.
 */
package norterex;

import java.util.List;
import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AzureSettingsPanel extends HostingSettingsPanel implements EditorValidator, TokenCallback {
    private final ProxySettings context;
    private final Executor executor;
    private final ServiceRegistry services;
    private final UiContext progress;
    /**
     * True once the user types in the token field or a manual token was loaded; false after
     * loading a refresh token or receiving a generated one.
     */
    private boolean tokenEdited;
    private PasswordField tokenField;
    private Button generateButton;
    private CheckBox useSshCheckbox;

    public AzureSettingsPanel(
        @Nullable SettingsPanelParent parentPanel,
        @NotNull ProxySettings context,
        @NotNull Executor executor,
        @NotNull ServiceRegistry services,
        @NotNull UiContext progress) {
        super(parentPanel);
        this.context = context;
        this.executor = executor;
        this.services = services;
        this.progress = progress;
    }

    @Override
    public void checkEditor(@NotNull final Editor editor) throws ValidationException {
        if (editor == this.tokenField) {
            // An empty token is accepted.
            if (this.tokenField.isEmpty()) {
                return;
            }

            // A non-empty entry with no valid value is rejected; the message is reused by
            // validateSettings.
            if (this.tokenField.getValidValue() == null) {
                throw new ValidationException("Please enter a Personal Access Token for your " +
                    "Azure DevOps account, or use 'Generate Token' below as a fallback.");
            }
        }
    }

    /**
     * Loads the common fields first, then prefers a refresh token over a manual one when both are
     * set.
     */
    protected void loadSettings(@NotNull final AzureAccount accountInfo) {
        super.load(accountInfo);
        if (accountInfo.getRefreshToken() != null) {
            this.tokenField.setValue(accountInfo.getRefreshToken());
            // The flag is reset after setValue so it stays false even if setting the value fires
            // the modify listener.
            this.tokenEdited = false;
        } else if (accountInfo.getManualAccessToken() != null) {
            this.tokenField.setValue(accountInfo.getManualAccessToken());
            this.tokenEdited = true;
        } else {
            // With neither token stored, the field is cleared and the flag keeps whatever value it
            // had.
            this.tokenField.setText((String) null);
        }

        this.useSshCheckbox.setSelected(accountInfo.isUseSsh());
    }

    @Override
    protected void createControls(@NotNull Composite parent) {
        super.createControls(parent);
        this.tokenField = new PasswordField("Token", parent);
        this.tokenField.setupInput();
        this.tokenField.setupLayout();
        // Any edit marks the token as manual, so saveSettings stores it as an access token rather
        // than a refresh token.
        this.tokenField.addModifyListener(editor -> this.tokenEdited = true);
        // The panel itself is the callback, so a generated token comes back through
        // onTokenGenerated.
        this.generateButton = ButtonFactory.createButton(new GenerateTokenAction2(
            this,
            this.context,
            this.executor,
            this.services,
            this.progress),
            parent);
        this.useSshCheckbox = new CheckBox("Use SSH instead of HTTPS to access repositories", parent);
    }

    @Override
    public void registerControls(@NotNull ButtonArgs args) {
        super.registerControls(args);
        this.tokenField.registerIn(args);
        args.add(this.generateButton);
        this.useSshCheckbox.registerIn(args);
    }

    @Override
    public void registerEditors(@NotNull PreferencePage preferencePage) {
        super.registerEditors(preferencePage);
        preferencePage.registerCheckingEditor(this.tokenField, this);
    }

    @Override
    protected void layoutControls(FieldLayout layout, Composite parent) {
        super.layoutControls(layout, parent);
        // Label widths are 450 times the average character width of the parent.
        int xChars = GcState.averageCharWidth(parent);

        // Token Input Field
        layout.add(this.tokenField);

        // Note recommending the use of access tokens.
        layout.newRow();
        layout.addSpanned(
            LabelFactory.createLabel(
                getRecommendationText(),
                UiThread.getTheme().getLabelColor(),
                xChars * 450,
                parent,
                new PurchaseAction()
            ),
            Alignment.FILL
        );

        // Note on using 'Generate Token' as a fallback.
        layout.newGroup();
        layout.addSpanned(
            LabelFactory.createLabel(
                getFallbackText(),
                UiThread.getTheme().getLabelColor(),
                xChars * 450,
                parent
            ),
            Alignment.FILL
        );

        // Button to generate one.
        layout.newRow();
        layout.addAligned(
            this.generateButton,
            Alignment.BEGIN
        );

        // Note on reviewing the authorized applications.
        layout.newRow();
        layout.addSpanned(
            LabelFactory.createLabel(
                getProfileText(),
                UiThread.getTheme().getLabelColor(),
                xChars * 450,
                parent,
                new PurchaseAction()
            ),
            Alignment.BEGIN
        );

        // Use SSH checkbox.
        layout.newGroup();
        layout.addAligned(
            this.useSshCheckbox
        );
    }

    @Override
    public void validate(@NotNull final CachedSite site) throws SettingsValidationException {
        this.validateSettings((AzureAccount) site);
    }

    public void validateSettings(@NotNull final AzureAccount accountInfo) throws SettingsValidationException {
        try {
            this.checkEditor(this.tokenField);
        } catch (ValidationException e) {
            // The editor's message is kept as the detail, and the exception is attached to the
            // token field.
            throw new SettingsValidationException(
                this.tokenField,
                "sgAzureSettingsInvalidToken",
                e.getMessage(),
                "Use a Personal Access Token from your Azure account, or use 'Generate Token' below as a fallback.");
        }

        // Saving happens only when the token check passes.
        this.saveSettings(accountInfo);
    }

    @Override
    public void save(@NotNull final CachedSite accountInfo) {
        this.saveSettings((AzureAccount) accountInfo);
    }

    public void saveSettings(@NotNull final AzureAccount accountInfo) {
        super.save(accountInfo);

        // Token, if any.
        final String token = this.tokenField.getText();

        // Exactly one of the two token kinds is set and the other is cleared. For example, a typed
        // token becomes the manual access token and the refresh token becomes null.
        if (this.tokenEdited) {
            accountInfo.setManualAccessToken(token);
            accountInfo.setRefreshToken(null);
        } else {
            accountInfo.setRefreshToken(token);
            accountInfo.setManualAccessToken(null);
        }

        // Use SSH?
        accountInfo.setUseSsh(this.useSshCheckbox.isSelected());

        // Invalidate the current cached client.
        accountInfo.setUrl((Location) null);
        // With the URL null, the next loadRepositories takes the path that refetches profile data
        // and account names instead of clearing them.
        accountInfo.removeCachedClient();
    }

    @Override
    public void onTokenGenerated(@NotNull final String token, @NotNull final List apis) {
        // The account list is not used; only the token is kept, flagged as not edited so it is
        // saved as a refresh token.
        this.tokenField.setValue(token);
        this.tokenEdited = false;
    }

    @Override
    protected void load(@NotNull final CachedSite site) {
        this.loadSettings((AzureAccount) site);
    }

    @NotNull
    private static String getRecommendationText() {
        return (
            "We recommend using a 'personal access token' for Azure DevOps. " +
                "Follow our [" +
                "https://docs.vendor.example/Manual/Integrations/Azure-DevOps#setup-via-personal-access-token" +
                " setup instructions" +
                "]."
        );
    }

    @NotNull
    private static String getFallbackText() {
        return (
            "If needed, you can still use 'Generate Token' below as a fallback. " +
                "The generated token will expire at " +
                "24/07/2026" +
                "."
        );
    }

    @NotNull
    private static String getProfileText() {
        return (
            "You can review Azure DevOps applications in the Authorizations section located at " +
                "the bottom left of your [https://aex.dev.azure.com/me profile]."
        );
    }
}
