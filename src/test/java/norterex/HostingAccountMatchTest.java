package norterex;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** A GitHub Enterprise server with a port owns the remotes of that port only; ssh remotes of its host stay its own. */
class HostingAccountMatchTest {
	@Test
	void serverPortTellsTheServersApart() {
		final Location server = Location.parse("http://127.0.0.1:8801");
		assertNotNull(CredentialFactory.parseRepository(Location.parse("http://127.0.0.1:8801/alice/demo.git"), server, false));
		assertNull(CredentialFactory.parseRepository(Location.parse("http://127.0.0.1:8802/bitbucket/scm/proj/hello.git"), server, false));
		assertNotNull(CredentialFactory.parseRepository(Location.parse("ssh://git@127.0.0.1/alice/demo.git"), server, false));
	}
}
