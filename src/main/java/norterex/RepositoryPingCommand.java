/*
 * Base task for checking a repository connection: execute sets the progress text and delegates to
 * the subclass's doPing. Success and cancellation return no UI result. Any other GitException is
 * logged and turned into a UI action that opens an error dialog naming the location and showing
 * the message and details.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RepositoryPingCommand extends RepositoryTask {

    private static final Logger LOG = LoggerFactory.getLogger("norterex.command.ping");

    private final Location repository;

    protected abstract void doPing(Location repository, Progress progress, CancelToken cancelToken)
            throws GitException;

    protected RepositoryPingCommand(@NotNull Location repository) {
        this.repository = repository;
    }

    @Override
    @Nullable
    protected final Result execute(@NotNull Progress progress, @NotNull CancelToken cancelToken) {
        progress.setText(Translations.translate("Checking connection to repository"));

        try {
            this.doPing(repository, progress, cancelToken);
            return null;
        } catch (CancelledException e) {
            return null;
        } catch (GitException e) {
            String message = e.getMessage();
            String details = e.getDetails();

            LOG.warn(message, e);
            // The message is escaped only when details are present; without details it is used
            // unchanged.
            if (details != null) {
                LOG.warn(details);
                message = StringUtil.escape(message);
            }

            StringBuilder detailsText = new StringBuilder();

            appendErrorMessage(message, details, detailsText);

            // The dialog is created only when the returned action runs with a UI context.
            return context -> {
                LicenseDialog dialog = LicenseDialog.create("sgPingRepositoryFailed", PingIcons.get(),
                        "Could not connect to the repository '" + repository.asString() + "'.",
                        detailsText.toString().trim(), false, context);

                dialog.addButton(new DialogOptions(false, false, false), DialogButtons.CLOSE);
                dialog.open(Gravity.DEFAULT);
            };
        }
    }

    protected void appendErrorMessage(@Nullable String message, @Nullable String details, @NotNull StringBuilder detailsText) {
        // An empty or null message is left out, but the blank line is always added, and missing
        // details fall back to a hint. For example, null message and null details give "\n\nPlease
        // check the repository URL.", which execute trims to the hint alone.
        if (!StringUtil.isEmpty(message)) {
            detailsText.append(message);
        }
        detailsText.append("\n\n");
        detailsText.append(Objects.requireNonNullElse(details, "Please check the repository URL."));
    }

}
