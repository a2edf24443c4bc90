package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit message template of the current repository (commit.template) and the clean-up of messages
 * from the comment lines that Git drops.
 */
public final class MessageTemplates implements RefNameResolver {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.commit.template");

    @Nullable
    private Model root;

    // The template comes from the repository's configuration; the commit settings hold nothing about it.
    public MessageTemplates(@NotNull CommitSettings settings) {
    }

    public void setRoot(@Nullable Model root) {
        this.root = root;
    }

    /** The content of the template file configured for the current repository, if any. */
    @Nullable
    public String getTemplate() {
        final Model model = root;
        if (model == null) {
            return null;
        }
        String name = model.getConfig().findValue("commit", null, "template");
        if (name == null || name.isEmpty()) {
            return null;
        }
        if (name.startsWith("~/")) {
            name = System.getProperty("user.home") + name.substring(1);
        }
        final Path file = model.getDirectory().resolve(name);
        try {
            return Files.readString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOG.warn("Commit message template " + file + " can't be read: " + e.getMessage());
            return null;
        }
    }

    /** The message without comment lines and trailing blank lines, as Git stores it. */
    @NotNull
    public String formatForHistory(@NotNull String message) {
        final String commentChar = getCommentChar();
        final StringBuilder result = new StringBuilder();
        for (String line : message.split("\n", -1)) {
            if (!line.startsWith(commentChar)) {
                result.append(line.stripTrailing()).append('\n');
            }
        }
        return result.toString().strip();
    }

    /** Passes the message to commit on, cleaned up; an empty message or the unchanged template is not committed. */
    public void pickTemplate(@NotNull String message, @NotNull UiContext parent, @NotNull Consumer<String> onChosen) {
        final String cleaned = formatForHistory(message);
        final String template = getTemplate();
        if (cleaned.isEmpty() || template != null && cleaned.equals(formatForHistory(template))) {
            Dialogs.showNotice("sgCommitMessageEmpty", DialogText.defaultBundle(), "Please enter a commit message.",
                               "The commit message is empty or still the unchanged template.", false, parent);
            return;
        }
        onChosen.accept(cleaned);
    }

    @Override
    @NotNull
    public String resolve(@NotNull String message) {
        return formatForHistory(message);
    }

    @NotNull
    private String getCommentChar() {
        final Model model = root;
        final String value = model != null ? model.getConfig().findValue("core", null, "commentChar") : null;
        return value != null && !value.isEmpty() && !value.equals("auto") ? value : "#";
    }
}
