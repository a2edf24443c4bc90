package norterex;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Bitbucket Server needs the commercial edition: without a licence its API location is refused before any request.
 */
class BitbucketServerPullRequestsTest {
	@Test
	void refusesTheServerWithoutACommercialLicence() throws Exception {
		try (HostingTestServer server = new HostingTestServer()) {
			// Both editions that lack the commercial licence must be refused, and each refusal
			// must name Bitbucket Server.
			for (Node.Edition edition : new Node.Edition[] {Node.Edition.NONE, Node.Edition.NON_COMMERCIAL}) {
				final GitException refused = assertThrows(GitException.class,
						() -> RepositoryLocation.create(Location.parse(server.url() + "/bitbucket"), null, "server", UrlScheme.HTTPS, () -> edition));
				assertTrue(refused.getMessage().contains("Bitbucket Server"), refused.getMessage());
			}
			// An empty request log shows the refusal came before any connection to the server.
			assertTrue(server.requests.isEmpty());
		}
	}
}
