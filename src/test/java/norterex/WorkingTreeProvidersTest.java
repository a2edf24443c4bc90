package norterex;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The hosting provider plugins of the Working Tree window's Branches tab: the repository whose snapshot the link gets
 * belongs to the plugin of the account its remote is on, or to none.
 */
class WorkingTreeProvidersTest {
	@TempDir
	Path dir;

	@Test
	void snapshotOfARepositoryActivatesThePluginOfItsAccount() throws Exception {
		final Path settings = Files.createDirectories(dir.resolve("settings"));
		Files.writeString(settings.resolve("hosting-providers.yml"), """
				providers:
				  -
				    uuid: caa66318-1359-46cc-bd84-e403611e2c70
				    value: GitHub Enterprise
				    user: alice
				    rootUrl: http://127.0.0.1:8801
				    name: github.enterprise
				    providerId: github.enterprise
				""");
		final UsageStats stats = UsageStats.load(LicenseInfo.create("1.0", settings), SettingsBackendFactory.DEFAULT, new HashSet<>());
		final HostingProviders hosting = HostingProviders.create(settings, SettingsBackendFactory.DEFAULT, new HostingSettings() {
			@NotNull
			@Override
			public List<ProviderSite> getSites() {
				return List.of();
			}

			@Nullable
			@Override
			public KeyValueStore getPreferences(@NotNull PasswordStoreScope scope) {
				return null;
			}
		}, stats, new HashSet<>());
		// as the program's start registers the kinds of accounts
		final SettingsStore connection = new SettingsStore(new HashMap<>(), null);
		final Node edition = () -> Node.Edition.NONE;
		HostingProviders.setup(edition, GitHubRepoProvider.create(new ProxySettings(connection, connection, "password"), edition, hosting, stats, true));
		// the plugins read the accounts from the services, nothing else
		final AppServices services = (AppServices) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AppServices.class},
				(proxy, method, args) -> hosting);
		final ReviewProvider plugins = new ProviderPlugins(new GitLabHostingSupport(services), new BranchOperation(services));

		// For a remote on the account's host, the plugin returned is the GitLabHostingSupport
		// instance.
		assertInstanceOf(GitLabHostingSupport.class, plugins.forRepository(snapshot("gh", "http://127.0.0.1:8801/octo/hello.git", plugins).getProvider()));
		assertNull(plugins.forRepository(snapshot("other", "http://127.0.0.1:8803/octo/hello.git", plugins).getProvider()));
	}

	@NotNull
	private RepositorySnapshot snapshot(@NotNull String name, @NotNull String remote, @NotNull ReviewProvider plugins) throws Exception {
		final TestRepository repo = TestRepository.create(Files.createDirectories(dir.resolve(name)));
		// commit adds all files itself, so this add changes nothing before it.
		repo.write("a.txt", "a\n").git("add", "a.txt");
		repo.commit("Add a");
		repo.git("remote", "add", "origin", remote);
		final RepositorySnapshot snapshot = BranchesPanel.readSnapshot(repo.getRoot(), plugins);
		assertNotNull(snapshot);
		return snapshot;
	}
}
