/*
 * Declares the checks on branch and tag names: deriving a display name, validating and ensuring
 * uniqueness, rejecting the current branch, existence lookups and listing local names.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface BranchNameChecks {
    String toDisplayName(@NotNull Branch remoteBranch);

    void validateName(String branchOrTagName) throws ValidationException;

    void checkNotCurrent(String branchName) throws ValidationException;

    boolean hasLocal(String name);

    boolean hasRemote(String name);

    void checkLocalUnique(String name) throws ValidationException;

    void checkRemoteUnique(String name) throws ValidationException;

    @NotNull
    List getNames();
}
