package norterex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Each refresh makes its own hosting provider; the pull request state it reads must count as newer than the states
 * read before, so that a refresh that started earlier does not bring back an older list of pull requests.
 */
class ProviderStateOrderTest {
	@Test
	void aProviderMadeLaterNumbersItsRefreshAfterTheEarlierOnes() throws GitException {
		final long earlier = refreshNumber(new NoProvider());
		// Each provider has its own cache, yet the one made second must still number its refresh
		// higher.
		final long later = refreshNumber(new NoProvider());
		assertTrue(later > earlier, earlier + " then " + later);
	}

	// the number the provider's state source gives the pull requests it refreshes
	private static long refreshNumber(ProviderBase provider) throws GitException {
		// An array, so that the anonymous class can store the number it is given.
		final long[] number = new long[1];
		// fetchRemote and merge are stubs, so refresh(null) needs no remote. If it never reaches
		// refreshWith, the number stays 0.
		new AbstractStateProvider(null, provider.getCache()) {
			@Override
			public RefTreeSnapshot fetchRemote(long id, RefTreeSnapshot snapshot) {
				return null;
			}

			@Override
			protected RefTreeSnapshot refreshWith(long id, RefTreeSnapshot snapshot) {
				number[0] = id;
				return null;
			}

			@Override
			public RefTreeSnapshot merge(RefTreeSnapshot base, RefTreeSnapshot modified) {
				return modified;
			}
		}.refresh(null);
		return number[0];
	}

	/**
	 * A provider with no service, auth or host; only its cache is used.
	 */
	private static final class NoProvider extends ProviderBase {
		@Override
		public ProviderSession getService() {
			return null;
		}

		@Override
		public Provider getPlatform() {
			return Provider.NONE;
		}

		@Override
		public ProviderAuth getAuth() {
			return null;
		}

		@Override
		public AbstractStateProvider getHost() {
			return null;
		}
	}
}
