package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells which edition the licence of this installation grants; features of other editions check it.
 */
public interface Node {

    enum Edition {
        /** No valid licence. */
        NONE,
        NON_COMMERCIAL,
        COMMERCIAL;

        public boolean isCommercial() {
            return this == COMMERCIAL;
        }

        public boolean isEnabled() {
            return this != NONE;
        }

        public boolean isSupported() {
            return this != NONE;
        }

        public boolean isValid() {
            return this != NONE;
        }

        public boolean supportsStandardWindow() {
            return this != NONE;
        }

        /** Whether hosting providers that are deprecated may still be set up. */
        public boolean allowsDeprecated() {
            return this == COMMERCIAL;
        }
    }

    @NotNull
    Edition getType();

    /** The edition the AI assistant runs under: it needs a licence like the other features. */
    @NotNull
    default Edition getAssistant() {
        return getType();
    }
}
