/*
 * Pairs a name with a StatusScope; both are fixed at construction and exposed only through
 * getters.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class NamedState {

    private final String name;
    private final StatusScope state;

    public NamedState(@NotNull String name, @NotNull StatusScope state) {
        this.name = name;
        this.state = state;
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    public StatusScope getState() {
        return this.state;
    }

}
