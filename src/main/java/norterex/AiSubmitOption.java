/*
 * Base for options that may submit the commit message automatically. Each option has an id, a
 * label and a preference key, and keeps the latest repository snapshot and composer passed to
 * update. An option is active only when the global trigger option is enabled, its preference is on
 * and the composer is in MERGE mode. Subclasses override update and shouldSubmit, which here never
 * request a submit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AiSubmitOption {
    @NotNull
    private final String label;
    @NotNull
    final String settingKey;
    @NotNull
    protected final String optionId;
    @NotNull
    protected final AiPreferences settings;
    @Nullable
    protected RepoState snapshot;
    @Nullable
    private CommitMessageComposer context;

    protected AiSubmitOption(@NotNull String optionId, @NotNull String label, @NotNull String settingKey, @NotNull AiPreferences settings) {
        if (optionId == null) {
            failNull(0);
        }

        if (label == null) {
            failNull(1);
        }

        if (settingKey == null) {
            failNull(2);
        }

        if (settings == null) {
            failNull(3);
        }

        this.optionId = optionId;
        this.label = label;
        this.settingKey = settingKey;
        this.settings = settings;
    }

    @Nullable
    public final Command createAction() {
        return !AiRewordingPanel.triggerOptions.isEnabled() ? null : new OptionToggleAction(this, this.label);
    }

    /**
     * Requires both the MERGE mode check and the enabled preference.
     */
    protected final boolean isEnabledAndActive() {
        return this.isMergeInProgress() && this.isSettingEnabled();
    }

    protected final boolean isSettingEnabled() {
        return AiRewordingPanel.triggerOptions.isEnabled() && this.settings.isTriggerEnabled(this.settingKey);
    }

    /**
     * False until update has supplied a non-null composer.
     */
    protected final boolean isMergeInProgress() {
        return this.context != null && this.context.getSettings().getMode() == AiMergeMode.MERGE;
    }

    /**
     * Stores both values, nulls included, for later checks and for subclasses.
     */
    public boolean update(@Nullable RepoState snapshot, @Nullable CommitMessageComposer context) {
        this.snapshot = snapshot;
        this.context = context;
        return false;
    }

    public boolean shouldSubmit(CommitHandler handler, boolean editSaved) {
        return false;
    }

    private static void failNull(int index) {
        Object[] args = new Object[1];
        switch (index) {
            case 1:
                args[0] = "1";
                break;
            case 2:
                args[0] = "2";
                break;
            case 3:
                args[0] = "3";
                break;
            default:
                args[0] = "0";
        }

        IllegalArgumentException exception = new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", args));
        throw exception;
    }
}
