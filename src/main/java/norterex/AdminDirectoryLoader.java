/*
 * Builds a monitor for a repository's administrative directory. openAdminDirectory finds the real
 * admin directory from the given path and picks which relative paths to watch. It passes these, a
 * link resolver and the refs-deletion filter to MonitorHandle.create. When the given directory is
 * itself the admin directory, paths directly under it are watched. Otherwise paths under its
 * '.git' child are watched, and links to the metadata directory may be redirected to a separate
 * admin directory. GitException is rethrown as IOException.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AdminDirectoryLoader
{
	private static final List dotGitPaths = listAdminPaths(ContextRef.ROOT.child(".git"));
	private static final List rootPaths = listAdminPaths(ContextRef.ROOT);

	@Nullable
	public static MonitorHandle openAdminDirectory(@NotNull Path dotGitDir, @NotNull MonitorConfig config, @NotNull AdminChangeListener executor) throws IOException
	{
		try
		{
			Path adminDirName = dotGitDir.getFileName();
			Path adminDir;
			// getFileName is null for a path with no name elements, such as a filesystem root;
			// that case and any other name go through findAdminRoot.
			if (adminDirName == null || !adminDirName.toString().equals(Repository2.GIT_DIR_NAME.getName()))
			{
				adminDir = RepositoryRefreshTask.findAdminRoot(dotGitDir);

				// Deny admin-dirs that do not exist
				if (Objects.equals(adminDir, dotGitDir) && !Files.isDirectory(adminDir))
					throw new IOException("No valid admin directory '" + adminDir + '\'');
			}
			else
			{
				adminDir = Repository2.getGitDir(dotGitDir.getParent(), GitClient.getHome());
				// A directory with the repository directory name is accepted only if a git lookup
				// from its parent yields that same directory.
				if (!Objects.equals(dotGitDir, adminDir))
					throw new IOException("No valid admin directory '" + dotGitDir + '\'');
			}

			List adminPaths;
			Path metadataDir, backupDir;
			if (Objects.equals(dotGitDir, adminDir))
			{
				adminPaths = rootPaths;
				metadataDir = dotGitDir;
				backupDir = null;
			}
			else
			{
				adminPaths = dotGitPaths;
				metadataDir = ContextRef.resolveChild(dotGitDir, Repository2.GIT_DIR_NAME);
				// backupDir stays null when the metadata child already is the admin directory, and
				// the resolver then redirects nothing.
				backupDir = Objects.equals(metadataDir, adminDir) ? null : adminDir;
			}

			return MonitorHandle.create(dotGitDir, AdminDirectories.create(dotGitDir, adminDir), adminPaths, config, createPathResolver(metadataDir, backupDir), RefsIgnoreFilter.INSTANCE, executor);
		}
		catch (GitException e)
		{
			throw new IOException(e);
		}
	}

	/**
	 * Resolves links, redirecting the metadata directory (plain or resolved) to the admin directory if one is given.
	 */
	private static PathLinkResolver createPathResolver(Path headlessDir, Path adminDir) throws IOException
	{
		// Resolved once here, so the lambda matches the metadata directory whether a path arrives
		// in plain or link-followed form.
		Path canonicalHeadless = headlessDir != null ? PathLinkResolver.INSTANCE.resolveLink(headlessDir, true) : headlessDir;

		return (p,follow) -> {
			if (adminDir != null)
				if (Objects.equals(canonicalHeadless, p) || Objects.equals(headlessDir, p))
					p = adminDir;
			return PathLinkResolver.INSTANCE.resolveLink(p, follow);
		};
	}

	private static List listAdminPaths(@NotNull ContextRef root)
	{
		List paths = new ArrayList();

		// The root reference itself is never added, so the list for the root has ten entries and
		// the list for '.git' has eleven.
		if (!root.isRoot())
			paths.add(root);
		paths.add(root.child("description"));
		paths.add(root.child("hooks"));
		paths.add(root.child("info"));
		paths.add(root.child("logs"));
		paths.add(root.child("objects"));
		paths.add(root.child("packed-refs"));
		paths.add(root.child("refs"));
		paths.add(root.child("rr-cache"));
		paths.add(root.child("shallow"));
		paths.add(root.child("svn"));
		return paths;
	}
}
