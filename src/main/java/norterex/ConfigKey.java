/*
 * Names one git-style config entry and splits it at its first and last dots into section, optional
 * subsection and name. It then reads that entry from a ConfigFile as a string or a boolean.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigKey
{
    public static final ConfigKey USER_NAME = new ConfigKey("user.name");
    public static final ConfigKey USER_EMAIL = new ConfigKey("user.email");
    public static final ConfigKey SIGNING_KEY = new ConfigKey("user.signingkey");
    public static final ConfigKey GPG_PROGRAM = new ConfigKey("gpg.program");
    public static final ConfigKey SIGN_ALL = new ConfigKey("commit.gpgsign");
    public static final ConfigKey AUTO_PRUNE = new ConfigKey("fetch.prune");
    public static final ConfigKey FOLLOW_TAGS = new ConfigKey("push.followTags");
    public static final ConfigKey FETCH_SUBMODULES = new ConfigKey("fetch.recurseSubmodules");
    public static final ConfigKey PULL_MODE = new ConfigKey("pull.rebase");
    public static final ConfigKey FLAG = new ConfigKey("norterex.flag");
    public static final ConfigKey MERGE_FETCH = new ConfigKey("norterex.mergeFetch");
    public static final ConfigKey FETCH_ALL = new ConfigKey("norterex.fetchAll");
    public static final ConfigKey FORCE_FETCH = new ConfigKey("norterex.forceFetch");
    public static final ConfigKey PULL_OPTION = new ConfigKey("norterex.pullOption");
    public static final ConfigKey PULL_ALL_REMOTES = new ConfigKey("norterex.pullAllRemotes");
    public static final ConfigKey SIGN_OFF = new ConfigKey("norterex.signOff");

    private final String value;
    public final String section;
    @Nullable
    public final String subsection;
    public final String name;

    public ConfigKey(final String value)
    {
        this.value = value;
        final int first = value.indexOf('.');
        final int last = value.lastIndexOf('.');
        this.section = first < 0 ? "" : value.substring(0, first);
        // Only a key with two or more dots has a subsection: "a.b.c.d" gives section "a",
        // subsection "b.c" and name "d", while "user.name" gives "user", null and "name"; a key
        // without dots gives an empty section and the whole key as the name.
        this.subsection = first < last ? value.substring(first + 1, last) : null;
        this.name = value.substring(last + 1);
    }

    public String getValue()
    {
        return value;
    }

    @Nullable
    public String read(@NotNull ConfigFile config)
    {
        // read and readBoolean split value again instead of using the fields; with no dot,
        // substring(0, -1) throws, so both need a key with at least one dot.
        final int first = value.indexOf('.');
        final int last = value.lastIndexOf('.');
        return config.findValue(value.substring(0, first), first < last ? value.substring(first + 1, last) : null, value.substring(last + 1));
    }

    // a value that is not a boolean counts as false
    public boolean readBoolean(@NotNull ConfigFile config)
    {
        final int first = value.indexOf('.');
        final int last = value.lastIndexOf('.');
        try
        {
            // false is passed as the default, and the catch also turns a ConfigFileException into
            // false.
            return config.getBooleanOrDefault(value.substring(0, first), first < last ? value.substring(first + 1, last) : null, value.substring(last + 1), false);
        }
        catch (ConfigFileException e)
        {
            return false;
        }
    }
}
