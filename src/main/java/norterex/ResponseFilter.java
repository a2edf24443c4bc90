package norterex;

import org.jetbrains.annotations.NotNull;

// How the response of an LLM is cleaned up before it is used.
public enum ResponseFilter {
    none, wordAndBackticks, thinking;

    @NotNull
    public static ResponseFilter parse(@NotNull String value) throws ConfigException {
        for (ResponseFilter filter : values()) {
            if (filter.name().equalsIgnoreCase(value)) {
                return filter;
            }
        }
        throw new ConfigException("Invalid response filter '" + value + "'");
    }
}
