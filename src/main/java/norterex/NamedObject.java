/*
 * Adds a non-null name() accessor on top of NamedRef.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NamedObject extends NamedRef {

    @NotNull
    String name();

}
