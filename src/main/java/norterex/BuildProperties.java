package norterex;

import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The properties that the build writes about itself: its number, its date and whether it is a debug build.
 */
public final class BuildProperties {
    @NotNull
    private final Properties properties;

    public BuildProperties(@NotNull Properties properties) {
        this.properties = properties;
    }

    public int getBuildNumber() {
        try {
            return Integer.parseInt(properties.getProperty("build", "0").trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    @Nullable
    public String getBuildDate() {
        return properties.getProperty("date");
    }

    public boolean isDebugBuild() {
        return Boolean.parseBoolean(properties.getProperty("debug", "false").trim());
    }
}
