/*
 * Fixed names of branches treated as protected, given both as an ordered list and as a set for
 * membership tests.
 */
package norterex;

import java.util.List;
import java.util.Set;

public class ProtectedBranches {
    public static final List PROTECTED_BRANCH_NAMES = List.of("main", "master", "develop", "development");
    public static final Set PROTECTED_BRANCH_SET =  Set.copyOf(PROTECTED_BRANCH_NAMES);
}
