package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The option of a remote to be polled or fetched in the background; its hint names the remote's URL.
 */
public class BackgroundPollProperty extends CheckBoxModel {
    public BackgroundPollProperty() {
    }

    public void setValue(@Nullable String url) {
        setHint(url);
    }
}
