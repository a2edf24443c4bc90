/*
 * Read-only view of layered configuration keyed by section, optional subsection and key. findValue
 * is the primitive that the default getters build on, and getParent links each config to the next
 * outer one. The static helpers resolve the default branch name, parse boolean words and find how
 * far a value is set along the parent chain.
 */
package norterex;

import java.nio.file.Path;
import java.util.SequencedSet;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Config {
    @NotNull
    default String getRequiredString(String section, @Nullable String subsection, @NotNull String key) throws ConfigException {
        // A null result is reported with the dotted name, for example "core.bare" or
        // "remote.origin.url" when a subsection is given.
        String found = this.findValue(section, subsection, key);
        if (found == null) {
            throw new ConfigException("Missing config option '" + section + (subsection != null ? "." + subsection : "") + "." + key + "'");
        } else {
            return found;
        }
    }

    @Nullable
    @Contract("_,_,_,!null->!null")
    default String getStringOrDefault(@NotNull String section, @Nullable String subsection, @NotNull String key, @Nullable String defaultValue) {
        String found = this.findValue(section, subsection, key);
        return found != null ? found : defaultValue;
    }

    int getIntOrDefault(@NotNull String section, @Nullable String subsection, @NotNull String key, int defaultValue) throws ConfigFileException;

    boolean getBoolean(@NotNull String section, @NotNull String key, boolean defaultValue) throws ConfigFileException;

    boolean getBooleanOrDefault(@NotNull String section, @Nullable String subsection, @NotNull String key, boolean defaultValue) throws ConfigFileException;

    @Nullable
    String findValue(@NotNull String section, @Nullable String subsection, @NotNull String key);

    @NotNull
    String[] getAll(@NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull ConfigSyntax syntax);

    boolean hasSection(@NotNull String section);

    @NotNull
    SequencedSet<String> getSubsections(@NotNull String section);

    boolean hasSubsection(@NotNull String section, @Nullable String subsection);

    boolean hasOption(@NotNull String section, @Nullable String subsection, @NotNull String key);

    void forEachEntry(@NotNull ConfigVisitor visitor);

    @Nullable
    Config getParent();

    Config withScope(@Nullable ConfigScope scope);

    @Nullable
    Path getFilePath();

    @NotNull
    static Branch getDefaultBranch(@Nullable Config config) {
        // A null config or an unset init.defaultBranch both fall back to "master".
        String defaultBranch = config != null ? config.findValue("init", null, "defaultBranch") : null;
        Branch defBranch = defaultBranch != null ? Branch.of(defaultBranch) : Branch.of("master");
        return defBranch;
    }

    @Nullable
    static Boolean parseBoolean(@Nullable String value) {
        if (value == null) {
            return null;
        } else if (!"true".equalsIgnoreCase(value) && !"yes".equalsIgnoreCase(value) && !"1".equalsIgnoreCase(value) && !"on".equalsIgnoreCase(value)) {
            return !"false".equalsIgnoreCase(value) && !"no".equalsIgnoreCase(value) && !"0".equalsIgnoreCase(value) && !"off".equalsIgnoreCase(value) ? null : false;
        } else {
            return true;
        }
    }

    @Nullable
    static Config findOutermostSource(@NotNull Config first, @NotNull String section, @Nullable String subsection, @NotNull String key) {
        Config prev = null;
        for(Config current = first; current != null; current = current.getParent()) {
            if (current.findValue(section, subsection, key) == null) {
                return prev;
            }
            prev = current;
        }

        return prev;
    }
}
