package norterex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** A GitHub Enterprise server with a port owns the remotes of that port only; ssh remotes of its host stay its own. */
class HostingAccountMatchTest {
	@Test
	void serverPortTellsTheServersApart() {
		final Location server = Location.parse("http://127.0.0.1:8801");
		// Same host and port as the server, so the server owns it.
		assertNotNull(CredentialFactory.parseRepository(Location.parse("http://127.0.0.1:8801/alice/demo.git"), server, false));
		// Port 8802 belongs to another server on the same host.
		assertNull(CredentialFactory.parseRepository(Location.parse("http://127.0.0.1:8802/bitbucket/scm/proj/hello.git"), server, false));
		// An ssh remote names no http port, yet stays with the server of its host.
		assertNotNull(CredentialFactory.parseRepository(Location.parse("ssh://git@127.0.0.1/alice/demo.git"), server, false));
	}

	/** Git's credentials for a Bitbucket Server remote come from the account whose server URL holds the remote. */
	@Test
	void bitbucketServerAccountAnswersTheRemotesBelowItsUrl() {
		final BitbucketServerEntry account = new BitbucketServerEntry(UUID.randomUUID(),
				new SettingsStore(new HashMap<>(Map.of("url", "http://127.0.0.1:8802/bitbucket", "user", "alice")), null), null);
		// The remote must lie below the account's URL, on the same port and below the /bitbucket
		// path.
		assertTrue(RepositoryCredentialsFactory.bitbucketServerCredentials(Location.parse("http://127.0.0.1:8802/bitbucket/scm/proj/hello.git"), account));
		assertFalse(RepositoryCredentialsFactory.bitbucketServerCredentials(Location.parse("http://127.0.0.1:8801/bitbucket/scm/proj/hello.git"), account));
		assertFalse(RepositoryCredentialsFactory.bitbucketServerCredentials(Location.parse("http://127.0.0.1:8802/gitlab/proj/hello.git"), account));
		// A user in the remote other than the account's user keeps this account from answering.
		assertFalse(RepositoryCredentialsFactory.bitbucketServerCredentials(Location.parse("http://bob@127.0.0.1:8802/bitbucket/scm/proj/hello.git"), account));
		// an '@' in the path keeps the remote's user
		assertTrue(RepositoryCredentialsFactory.bitbucketServerCredentials(Location.parse("http://alice@127.0.0.1:8802/bitbucket/scm/proj/hello@2.git"), account));
		assertFalse(RepositoryCredentialsFactory.bitbucketServerCredentials(Location.parse("http://bob@127.0.0.1:8802/bitbucket/scm/proj/hello@2.git"), account));
	}
}
