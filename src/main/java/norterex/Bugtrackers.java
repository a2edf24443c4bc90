/*
 * Bug tracker and DevOps settings kept in devops.yml inside the given directory;
 * bugtracker-settings.xml and the set of already imported paths are passed on to the settings
 * base.
 */
package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The configured bug trackers and DevOps services (devops.yml).
 */
public final class Bugtrackers extends SettingsBase implements JobRunner {

    private Bugtrackers(@NotNull Path file, @NotNull SettingsBackendFactory backendFactory, @NotNull Set<Path> imported) {
        super(file, backendFactory, "bugtracker-settings.xml", imported);
    }

    @NotNull
    public static Bugtrackers load(@NotNull Path dir, @NotNull SettingsBackendFactory backendFactory, @NotNull Set<Path> imported) {
        return new Bugtrackers(dir.resolve("devops.yml"), backendFactory, imported);
    }
}
