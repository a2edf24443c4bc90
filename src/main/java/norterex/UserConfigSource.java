/*
 * Reads preference values from a user config file that may be null: with null, strings read as
 * null, booleans as false and tag grouping as empty lists. Tag grouping state always reports a
 * fixed message saying the option is set only per repository.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class UserConfigSource implements PreferenceSource {
    final ConfigFile configFile;

    UserConfigSource(ConfigFile configFile) {
        this.configFile = configFile;
    }

    @Override
    public @Nullable String getString(ConfigKey key) {
        return this.configFile != null ? key.read(this.configFile) : null;
    }

    @Override
    public boolean getBoolean(ConfigKey key) {
        return this.configFile != null && key.readBoolean(this.configFile);
    }

    @Override
    public TagGrouping getTagGrouping() {
        return this.configFile != null ? TagGrouping.loadFrom(this.configFile, () -> {
        }) : TagGrouping.of(Collections.emptyList(), Collections.emptyList());
    }

    @Override
    public @NotNull BaseInfo getTagGroupingState() {
        return new BaseInfo(false, "This option can only be set on a per-repository level.");
    }
}
