/*
 * Edits a branch's entries in the repository's stored config: delete removes the whole section for
 * its short name, clearUpstream unsets only the remote and merge keys. Each refreshes the
 * repository, then runs beginUpdate, the edit and save in that order.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class DeleteBranch extends JGitOperation {

	public DeleteBranch(@NotNull PooledRepository repo) {
		super(repo);
	}

	public void delete(Branch branch) throws ConfigFileException, RepositoryException {
		StoredConfig config = refreshRepository().getConfig();
		config.beginUpdate();
		config.removeSection("branch", branch.getShortName());
		config.save();
	}

	public void clearUpstream(Branch branch) throws ConfigFileException, RepositoryException {
		StoredConfig config = refreshRepository().getConfig();
		config.beginUpdate();
		config.unset("branch", branch.getShortName(), "remote");
		config.unset("branch", branch.getShortName(), "merge");
		config.save();
	}

}
