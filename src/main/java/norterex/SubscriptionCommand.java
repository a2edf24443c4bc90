package norterex;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Subscribes the update check to a channel: adds the channel's id to the comma-separated list of subscribed
 * channels in the update check's settings.
 */
public final class SubscriptionCommand implements Runnable {
    public static final String CHANNELS_KEY = "channels";

    @NotNull
    public static SubscriptionCommand create(@NotNull final SettingsStore store, @NotNull final UpdateChannel channel) {
        return new SubscriptionCommand(store, channel);
    }

    private final SettingsStore store;
    private final UpdateChannel channel;

    private SubscriptionCommand(@NotNull final SettingsStore store, @NotNull final UpdateChannel channel) {
        this.store = store;
        this.channel = channel;
    }

    @Override
    public void run() {
        final Set<String> ids = new LinkedHashSet<>();
        for (final String id : store.getString(CHANNELS_KEY, "").split(",")) {
            if (!id.isBlank()) {
                ids.add(id.trim());
            }
        }
        if (ids.add(channel.getId())) {
            store.setString(CHANNELS_KEY, String.join(",", ids));
        }
    }
}
