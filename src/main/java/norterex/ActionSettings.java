/*
 * Builds two groups of stored settings from one settings store, each on its own section: "commit"
 * for the commit options plus merge and diff flags, and "stash" for the stash flags. Both objects
 * are created once in the constructor, and the getters return those same instances, so every
 * caller shares them. getCommitSettings and getCommitMessageOptions return the very same object.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The stored settings of the actions, for now those of the commit action.
 */
public final class ActionSettings {
    @NotNull
    private final CommitActionSettings commitSettings;
    @NotNull
    private final StoredStashSettings stashSettings;

    public ActionSettings(@NotNull SettingsStore store) {
        this.commitSettings = new CommitActionSettings(store.getSection("commit"));
        this.stashSettings = new StoredStashSettings(store.getSection("stash"));
    }

    @NotNull
    public CommitActionSettings getCommitSettings() {
        return commitSettings;
    }

    /** The options of commit messages: line limits, trimming and comment handling. */
    @NotNull
    public CommitActionSettings getCommitMessageOptions() {
        return commitSettings;
    }

    /** The stash settings that apply to all repositories. */
    @NotNull
    public StashSettings getGlobalStashSettings() {
        return stashSettings;
    }

    /**
     * Holds two boolean settings in the stash section, both false until set.
     */
    private static final class StoredStashSettings implements StashSettings {
        @NotNull
        private final BooleanSetting autoSaveStash;
        @NotNull
        private final BooleanSetting stashUntracked;

        StoredStashSettings(@NotNull SettingsStore store) {
            // The setter below writes only this setting, while isAutoSave reads it.
            this.autoSaveStash = new BooleanSetting("autoSaveStash", false, store);
            this.stashUntracked = new BooleanSetting("stashUntracked", false, store);
        }

        public void setAutoSaveStash(boolean autoSave) {
            autoSaveStash.set(autoSave);
        }

        public boolean isAutoSave() {
            return autoSaveStash.get();
        }

        /**
         * isEnabled reads the stashUntracked setting, not autoSaveStash.
         */
        public boolean isEnabled() {
            return stashUntracked.get();
        }
    }

    /**
     * Commit settings built on one section. The option getters delegate to PersistedCommitOptions
     * on that same section, and merge and diff have flags of their own.
     */
    public static final class CommitActionSettings {
        @NotNull
        private final PersistedCommitOptions options;
        @NotNull
        private final BooleanSetting mergeAllowed;
        @NotNull
        private final BooleanSetting diffAllowed;

        CommitActionSettings(@NotNull SettingsStore store) {
            this.options = new PersistedCommitOptions(store);
            // Merge and diff are both allowed until the stored value says otherwise, because their
            // defaults are true.
            this.mergeAllowed = new BooleanSetting("mergeAllowed", true, store);
            this.diffAllowed = new BooleanSetting("diffAllowed", true, store);
        }

        @NotNull
        public PersistedCommitOptions getOptions() {
            return options;
        }

        public boolean isPreferStaged() {
            return options.isPreferStaged();
        }

        public boolean isMessageLineLimits() {
            return options.isMessageLineLimits();
        }

        public boolean isTrimMessage() {
            return options.isTrimMessage();
        }

        @NotNull
        public CommentHandling getCommentHandling() {
            return options.getCommentHandling();
        }

        public boolean isMergeAllowed() {
            return mergeAllowed.get();
        }

        public boolean isDiffAllowed() {
            return diffAllowed.get();
        }
    }
}
