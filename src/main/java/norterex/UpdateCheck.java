/*
 * Reads and writes the update-check settings in one SettingsStore: the check mode, the feedback
 * poll state, the poll answer count, when and for which build updates were last checked, and the
 * subscribed channels. isUpToDate and markChecked work as a pair, and ChannelConfig reads the same
 * store.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The settings of the check for updates of one product.
 */
public final class UpdateCheck {
    /**
     * One week: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
     */
    private static final long CHECK_INTERVAL_MILLIS = 7 * 24 * 60 * 60 * 1000L;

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
        // A missing or unknown id matches no mode, so the loop falls through to ENABLED.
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

    /** The state of the feedback poll: 0 while it may be shown, 1 once it was dismissed. */
    public int getState() {
        return store.getInt("state", 0);
    }

    public void setState(int state) {
        store.setInt("state", state);
    }

    public int getPollAnswerCount() {
        return store.getInt("pollAnswers", 0);
    }

    /**
     * Whether updates were checked for this build within the last week.
     */
    public boolean isUpToDate(@NotNull final BuildInfo2 buildInfo) {
        final long checked = store.getLong("checkedTime", 0);
        // Both must hold: a check stored for another build, or one made 604,800,000 ms or more
        // ago, gives false; with nothing stored, checkedTime is 0 and lies far in the past.
        return buildInfo.getVersionWithCommit().equals(store.getString("checkedBuild", null))
                && System.currentTimeMillis() - checked < CHECK_INTERVAL_MILLIS;
    }

    public void markChecked(@NotNull final BuildInfo2 buildInfo) {
        store.setString("checkedBuild", buildInfo.getVersionWithCommit());
        store.setLong("checkedTime", System.currentTimeMillis());
    }

    @NotNull
    public ChannelConfig getChannelConfig() {
        return new ChannelConfig();
    }

    /**
     * The channels the update check is subscribed to, as {@link SubscriptionCommand} stores them.
     */
    public final class ChannelConfig {
        /**
         * Only getChannelConfig creates it; it reads the store of its outer instance each time.
         */
        private ChannelConfig() {
        }

        @NotNull
        public List<UpdateChannel> getChannels() {
            // An empty stored value splits into one empty id that matches no channel, so the list
            // is empty. Unknown ids are ignored, and the result follows PollChannel order, not the
            // stored order.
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
