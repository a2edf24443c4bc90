/*
 * Hands Git a GitLab token as the password under the fixed user name "oauth2", and refuses to
 * prepare authentication for operations that are not external.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GitLabAuthCredentials implements AuthCredentials {
	final String token;

	GitLabAuthCredentials(RepositoryCredentialsFactory settings, String token) {
		this.token = token;
	}

	@Override
	public String getUserName() {
		return "oauth2";
	}

	@Override
	public String getPassword() {
		return token;
	}

	@Override
	public void prepareAuth(@NotNull Location repositoryPath, boolean externalOperation) throws GitException {
		// Any operation that is not external fails here with a pointer to the GitLab provider
		// settings.
		if (!externalOperation) {
			throw new GitException("Authentication using OAuth failed", "Check your GitLab Hosting Provider configuration in the Preferences.");
		}
	}
}
