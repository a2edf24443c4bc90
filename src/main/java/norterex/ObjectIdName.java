/*
 * Adapts a RefSpec to RefName, using its toSpecString text as the name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ObjectIdName implements RefName {
    @NotNull
    private final RefSpec ref;

    public ObjectIdName(@NotNull RefSpec ref) {
        this.ref = ref;
    }

    @Override
    public String getName() {
        return ref.toSpecString();
    }
}
