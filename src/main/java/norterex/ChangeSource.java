/*
 * Supplies the list of diff sources that describe which commit changes to examine.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

interface ChangeSource {
    @NotNull
    List<DiffSource> getChanges();
}
