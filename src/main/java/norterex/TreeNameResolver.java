package norterex;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tool to resolve object IDs to the names of the branches pointing to them.
 */
public class TreeNameResolver {

	/**
	 * Resolves {@code targetId} to a branch of {@code context} and returns its name. If several local or remote
	 * branches point to it, a single preferred one wins.
	 *
	 * @param targetId object to search
	 * @param context refs available in the repository in question
	 * @return the full name of the branch, or {@code null} if there is none or it is ambiguous
	 */
	public static @Nullable String resolveEntryName(@NotNull ObjectId targetId, @NotNull NoteRefs context) {
		Branch headBranch = context.getBranch(false);
		ObjectId headBranchId = headBranch != null ? context.resolveObjectId(headBranch) : null;
		// The current branch wins outright, even if other branches also point at the target.
		if (headBranch != null && Objects.equals(headBranchId, targetId)) {
			return headBranch.getName();
		}
		Branch match = null;
		for (Branch branch : context.getAllBranches()) {
			// Only local and remote branches count; other refs are ignored.
			if ((branch.isLocalBranch() || branch.isRemoteBranch()) && Objects.equals(context.getObjectId(branch), targetId)) {
				if (match == null) {
					match = branch;
				} else if (match.isPreferred() && !branch.isPreferred()) {
					// NOP
				} else if (!match.isPreferred() && branch.isPreferred()) {
					// A preferred branch replaces an earlier non-preferred match.
					match = branch;
				} else {
					// Two matches of equal preference are ambiguous, so the result is null. A
					// non-preferred, preferred, non-preferred sequence still yields the preferred
					// one.
					match = null;
					break;
				}
			}
		}
		return match != null ? match.getName() : null;
	}
}
