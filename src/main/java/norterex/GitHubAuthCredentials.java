/*
 * Hands Git a GitHub token as the password, with the account's user as user name, and lets
 * authentication be prepared only for external operations.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GitHubAuthCredentials implements AuthCredentials {
	final String token;
	final GitHubCredentials account;

	GitHubAuthCredentials(RepositoryCredentialsFactory settings, String token, GitHubCredentials account) {
		this.token = token;
		this.account = account;
	}

	@Override
	public String getUserName() {
		final String user = account.getUser();
		// An account without a known user falls back to the fixed name "x-access-token".
		return user != null ? user : "x-access-token";
	}

	@Override
	public String getPassword() {
		return token;
	}

	@Override
	public void prepareAuth(@NotNull Location repositoryPath, boolean externalOperation) throws GitException {
		if (!externalOperation) {
			// Any operation that is not external fails here before authentication starts.
			throw new GitException("Authentication using OAuth failed", "Check your GitHub Hosting Provider configuration in the Preferences and re-generate the token, if necessary.");
		}
	}
}
