/*
 * Token credentials with the fixed user name x-token-auth and a password read from the client on
 * each call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class TokenAuthCredentials implements AuthCredentials {
	final RepositoryAccess tokenSource;

	final Session account;

	TokenAuthCredentials(RepositoryCredentialsFactory factory, RepositoryAccess tokenSource, Session account) {
		this.tokenSource = tokenSource;
		this.account = account;
	}

	@Override
	public String getUserName() {
		return "x-token-auth";
	}

	@Override
	public String getPassword() {
		return tokenSource.getName();
	}

	/**
	 * Only non-external operations touch the session; external ones leave its token in place.
	 */
	@Override
	public void prepareAuth(@NotNull Location repositoryPath, boolean externalOperation) {
		if (!externalOperation) {
			// remove token
			account.setToken((CachedToken) null);
		}
	}
}
