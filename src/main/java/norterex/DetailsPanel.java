/*
 * A banner that has a message only when the repository paths carry a configuration exception.
 * setRepositoryPaths stores the paths and refreshes the banner. applySettings adds a button for
 * the configuration edit command.
 */
package norterex;

import com.miratra.norterex.SettingKeys;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The banner above the graph that tells when the configuration of the repository could not be read.
 */
final class DetailsPanel extends ButtonBannerPanel {
    @Nullable private RepoPaths paths;

    @Override
    protected boolean updateMessage(boolean force) {
        // Null paths and a readable configuration both lead to false, meaning there is no message
        // to show.
        final ConfigException exception = paths != null ? paths.getConfigException() : null;
        if (exception == null) {
            return false;
        }
        messageText.setText("The configuration of the repository could not be read: " + exception.getMessage());
        return true;
    }

    void applySettings(@NotNull ActionMap actions) {
        final Command edit = actions.find(SettingKeys.CONFIG_EDIT);
        // The null check on button makes repeated calls create the button only once; if the
        // command is missing, no button is made.
        if (edit != null && button == null) {
            button = createButton(edit);
        }
    }

    void setRepositoryPaths(@Nullable RepoPaths paths) {
        this.paths = paths;
        refresh();
    }
}
