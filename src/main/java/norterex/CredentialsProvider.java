package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supplies the credentials that Git asks for when it accesses a repository.
 */
public interface CredentialsProvider {
	/**
	 * @return {@code null} if there are none for the repository
	 */
	@Nullable
	Credentials getCredentials(@NotNull Location repositoryPath, boolean firstAttempt) throws IOException, RequestCancelledException;

	/** Forgets the credentials of the repository after they were rejected. */
	void clearCredentials(@NotNull Location repositoryPath);
}
