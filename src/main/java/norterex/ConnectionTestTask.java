/*
 * Checks a setup choice by building its AI configuration and sending a short fixed prompt, first
 * to the primary store and then to the secondary one if present. The outcome becomes a callback
 * for the setup wizard. run does the network work. The Result it returns runs later with a state:
 * on success it commits the configuration, otherwise it aborts the wizard and, for I/O failures,
 * shows a message.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ConnectionTestTask implements SetupTask {
    private final @NotNull ConfigurationFactory factory;
    private final AiSetupWizard wizard;
    private final @NotNull Model model;
    final @NotNull AppContext context;

    public ConnectionTestTask(final @NotNull ConfigurationFactory factory,
                              final @NotNull AiSetupWizard wizard,
                              final @NotNull Model model,
                              final @NotNull AppContext context) {
        this.factory = factory;
        this.wizard = wizard;
        this.model = model;
        this.context = context;
    }

    @Override
    public @Nullable Result run(
            final @NotNull Progress progress,
            final @NotNull CancelToken cancelToken
    ) {
        final AiConfiguration configuration = factory.createConfiguration(wizard.getUiContext());
        final ConsentStore primary = configuration.primary();
        final ConsentStore secondary = configuration.secondary();

        // Stores count as consented only when the configuration is enabled; otherwise an empty set
        // goes to every delegate.
        final Set<ConsentStore> consented = new HashSet<>();
        if (configuration.isEnabled()) {
            consented.add(primary);
            if (secondary != null) {
                consented.add(secondary);
            }
        }

        try {
            // The primary store goes first, so a failure there skips the secondary test.
            sendGreeting(primary, consented, progress);
            if (secondary != null) {
                sendGreeting(secondary, consented, progress);
            }

            return state -> {
                wizard.setSelectedConfig(configuration);
                wizard.commit();
            };
        } catch (IOException e) {
            // The message shown is the exception text. For postJson failures, that text is the
            // cause picked from the error body.
            return state -> {
                wizard.abort();
                Dialogs.showMessage(
                        "sgAiSetupConnectivityFailed",
                        "AI Setup",
                        "Connection to '" + primary.provider().getId() + "' failed.",
                        e.getMessage(),
                        false,
                        state
                );
            };
        } catch (RequestCancelledException e) {
            // Cancelling aborts the wizard without showing a message.
            return state -> wizard.abort();
        }
    }

    private void sendGreeting(
            final @NotNull ConsentStore config,
            final @NotNull Set<ConsentStore> consented,
            final @NotNull Progress progress
    ) throws IOException, RequestCancelledException {
        final String prefix = ConsentStore.keyOf(config);
        progress.setText(Translations.translate("Sending a greeting message to '" + prefix + "'"));

        final ApiKeyProvider tokenProvider = ApiKeyProvider.create(model, context, false, wizard.getUiContext());

        AbstractLlmConnection con = config.createConnection(
                new AiLogWriter(null, "connection-test"),
                new AiTaskDelegate(this, tokenProvider, consented)
        );

        // The reply is collected only for the log line below. Any reply, not just YES, counts as
        // success.
        StringBuilder sb = new StringBuilder();
        con.send(
                model,
                "Hi! This is NorteRex. Quick connection test. Please reply ONLY with YES",
                (token) -> sb.append(token)
        );

        AiSetupPage.LOG.info("Connection successful! '" + prefix + "' responded: '" + sb + "'");
    }
}
