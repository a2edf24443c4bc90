/*
 * Holds a name with its owning branch, a target branch, an index and an enabled flag; the name
 * alone is its string form.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NamedDescriptor {
    final Branch owner;
    final String name;
    @NotNull
    final Branch target;
    final int index;
    final boolean enabled;

    protected NamedDescriptor(@NotNull Branch branch, @NotNull String name, @NotNull Branch target, int index, boolean enabled) {
        this.owner = branch;
        this.name = name;
        this.target = target;
        this.index = index;
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
