/*
 * Credentials decorator that forwards every call to a delegate, except that a debug percentage can
 * deliberately corrupt the user name.
 */
package norterex;

import java.util.Random;

import org.jetbrains.annotations.NotNull;

class OAuthCredentials implements Credentials {
	final AuthCredentials delegate;

	OAuthCredentials(RepositoryCredentialsFactory settings, AuthCredentials delegate) {
		this.delegate = delegate;
	}

	@Override
	public String getUserName() {
		String delegateUsername = delegate.getUserName();
		// nextInt(100) yields 0 to 99 and the test uses <=, so a setting of 10 breaks 11 of 100
		// calls. The last character becomes x, or y if it already is x, so oauth turns into oautx.
		if (RepositoryCredentialsFactory.breakOAuthUserNamePercent > 0 && (new Random()).nextInt(100) <= RepositoryCredentialsFactory.breakOAuthUserNamePercent) {
			RepositoryCredentialsFactory.log.warn("Destructive debug property set! Breaking OAuth username intentionally!");
			return delegateUsername.substring(0, delegateUsername.length() - 1) + (delegateUsername.charAt(delegateUsername.length() - 1) == 'x' ? 'y' : 'x');
		} else {
			return delegateUsername;
		}
	}

	@Override
	public String getPassword() {
		return delegate.getPassword();
	}

	@Override
	public void prepareAuth(@NotNull Location repositoryPath, boolean externalOperation) throws GitException {
		delegate.prepareAuth(repositoryPath, externalOperation);
	}
}
