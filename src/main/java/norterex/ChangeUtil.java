package norterex;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * What kind of item a changed path is in the working tree.
 */
public enum ChangeUtil {
    FILE, DIRECTORY, SYMLINK, SUBMODULE, DELETED;

    @NotNull
    public static Set<ChangeUtil> setOf(@NotNull ChangeUtil... kinds) {
        final Set<ChangeUtil> set = EnumSet.noneOf(ChangeUtil.class);
        set.addAll(Arrays.asList(kinds));
        return set;
    }
}
