/*
 * Throws ValidationException with a user-facing message when a selection cannot start a
 * cherry-pick or a revert; a normal return means the selection passed.
 */
package norterex;

import java.util.List;

/**
 * Checks commit selections before cherry-pick and revert operations.
 */
public final class CommitSelectionValidator {

    public static void validateCherryPick(List selection) throws ValidationException {
        if (selection.isEmpty()) {
            throw new ValidationException(
                    "Select the commit to be cherry-pick-merged into the Working Tree.");
        }
    }


    public static void validateRevert(List selection) throws ValidationException {

        if (selection.isEmpty()) {
            throw new ValidationException(
                    "Select the commit to be reverted into the Working Tree.");
        }

        // Revert accepts exactly one item, while cherry-pick only needs a non-empty list.
        if (selection.size()> 1) {
            throw new ValidationException(
                    "It's only possible to revert one commit at one time.");
        }
    }
}
