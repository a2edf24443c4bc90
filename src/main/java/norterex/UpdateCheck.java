package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The settings of the check for updates of one product.
 */
public final class UpdateCheck {
    private final SettingsStore store;
    private final String product;

    public UpdateCheck(@NotNull final SettingsStore store, @NotNull final String product) {
        this.store = store;
        this.product = product;
    }

    @NotNull
    public SettingsStore getStore() {
        return store;
    }

    public void execute(@NotNull final SubscriptionCommand command) {
        command.run();
    }

    @NotNull
    public UpdateCheckMode getMode() {
        final String id = store.getString("mode", null);
        for (final UpdateCheckMode mode : UpdateCheckMode.values()) {
            if (mode.getId().equals(id)) {
                return mode;
            }
        }
        return UpdateCheckMode.ENABLED;
    }

    public void setMode(@NotNull final UpdateCheckMode mode) {
        store.setString("mode", mode.getId());
    }

    @NotNull
    public ChannelConfig getChannelConfig() {
        return new ChannelConfig();
    }

    /**
     * The channels the update check is subscribed to, as {@link SubscriptionCommand} stores them.
     */
    public final class ChannelConfig {
        private ChannelConfig() {
        }

        @NotNull
        public List<UpdateChannel> getChannels() {
            final List<String> ids = List.of(store.getString(SubscriptionCommand.CHANNELS_KEY, "").split(","));
            final List<UpdateChannel> channels = new ArrayList<>();
            for (final PollChannel channel : PollChannel.values()) {
                if (ids.contains(channel.getId())) {
                    channels.add(channel);
                }
            }
            return channels;
        }

        public boolean isSubscribed(@NotNull final UpdateChannel channel) {
            return getChannels().contains(channel);
        }
    }
}
