/*
 * Adapts a Branch to RefName by its name, so FetchCommand.fetchList can pass branches as refspecs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class RefSpecName implements RefName {
    @NotNull
    private final Branch refSpec;

    public RefSpecName(@NotNull Branch refSpec) {
        this.refSpec = refSpec;
    }

    @Override
    public String getName() {
        return refSpec.getName();
    }
}
