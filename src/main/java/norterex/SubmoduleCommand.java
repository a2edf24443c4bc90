/*
 * Runs git submodule operations and edits submodule settings in the repository configuration.
 * Paths given as ContextRef are resolved and turned into forward-slash paths relative to the
 * repository before git receives them. Configuration edits look up the submodule's name in
 * .gitmodules, fall back to the path text, and write through the repository's config editor.
 * Commands that reach a remote attach a URL through setCredentials, separately from the arguments
 * git itself receives.
 */
package norterex;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SubmoduleCommand extends RepoCommand
{
	private final PooledRepository repository;

	public SubmoduleCommand(@NotNull GitCommandContext context, @NotNull PooledRepository repository)
	{
		super(context);
		this.repository = repository;
	}

	public void initSubmodules(@NotNull OutputMode outputMode)
		throws GitException
	{
		PathList command = PathList.of("submodule", "init");
		runCommand(command, outputMode);
	}

	public void initSubmodule(ContextRef path, OutputMode mode)
		throws GitException
	{
		PathList cmd = new PathList("submodule");
		cmd.add("init");
		// Only this one resolved path is passed, so git initialises just that submodule.
		cmd.addAll(toRelativePaths(Collections.singletonList(resolvePath(path))));
		runCommand(cmd, mode);
	}

	public void setSubmoduleUrl(ContextRef path, Location url, OutputMode mode)
		throws GitException
	{
		StoredConfig editor = repository.getConfigEditor();
		// startEdit must run before setValue, and apply commits the change. The key written is
		// submodule.<name>.url.
		editor.startEdit();
		editor.setValue("submodule", getSubmoduleUrl(path), "url", url.toEscapedString(true));
		editor.apply();
	}

	public void setSubmoduleActive(ContextRef path, boolean active)
		throws GitException
	{
		StoredConfig editor = repository.getConfigEditor();
		editor.startEdit();
		// Writes submodule.<name>.active as a boolean, using the same name lookup as
		// setSubmoduleUrl.
		editor.setBoolean("submodule", getSubmoduleUrl(path), "active", active);
		editor.apply();
	}

	public void updateSubmodule(
		@NotNull ContextRef path,
		boolean recursive,
		boolean fetch,
		@NotNull OutputMode outputMode,
		@NotNull Progress progress)
		throws GitException
	{
		PathList cmd = new PathList("submodule");
		cmd.add("update");
		if (!fetch) cmd.add("--no-fetch");
		if (recursive) cmd.add("--recursive");

		// progress output is only requested for Git 2.27 or newer
		MergeOutputHandler outputHandler;
		String version = getVersion();
		if (GitClient.isVersionAtLeast(version, "2.27"))
		{
			cmd.add("--progress");
			FetchProgress fetchProgress = new FetchProgress(progress);
			// Progress lines reach FetchProgress only on this branch; older versions get a handler
			// without a progress parser.
			outputHandler = new MergeOutputHandler(outputMode, fetchProgress, false);
		}
		else outputHandler = new MergeOutputHandler(outputMode, null);

		cmd.addAll(toRelativePaths(Collections.singletonList(resolvePath(path))));

		// a relative submodule URL is resolved against the URL of the origin remote

		Submodules submodules = Submodules.load(WorkingTree.fromRepository(repository), null);
		String url = null;
		for (Submodule module : submodules.getEntries())
		{
			// The URL recorded in the index takes priority, and the plain URL is the fallback.
			if (module.getPath().equals(path))
			{
				url = module.getIndexUrl();
				if (url == null) url = module.getUrl();
				break;
			}
		}

		// An empty URL counts as missing, so both null and an empty string lead to the exception
		// below.
		url = StringUtil.emptyToNull(url);
		if (url == null)
		{
			throw new GitException("Could not determine URL for submodule " + path + ". Is it correctly initialized?");
		}
		// A URL such as ../lib.git is relative. When origin has a URL and resolution succeeds, the
		// absolute form replaces it; otherwise the relative text is kept.
		if (url.startsWith("."))
		{
			RemoteInfo remoteInfo = RemoteInfo.read(repository);
			RefStorage info = remoteInfo.findEntryByName(new UserIdentity("origin"));
			Location location = info != null ? info.getUrl() : null;
			if (location != null)
			{
				Location absUrl = Location.resolve(location, url);
				if (absUrl != null)
					url = absUrl.toEscapedString(false);
			}
		}

		// The resolved URL is used only by setCredentials; the update command itself carries no
		// URL.
		createProcess(cmd).setCredentials(RemoteUrl.of(url)).run(outputHandler);
	}

	public void addSubmodule(ContextRef submoduleVpath, Location url, Location relativeUrl, @Nullable Branch branchRef, @NotNull OutputMode outputMode)
		throws GitException
	{
		Assert.assertTrue(branchRef == null || branchRef.isValid());
		PathList cmd = new PathList("submodule");
		cmd.add("add");
		if (branchRef != null)
		{
			cmd.add("--branch");
			cmd.add(branchRef.name());
		}
		// The -- ends option parsing, so neither the URL nor the path is read as an option.
		cmd.add("--");
		cmd.add(url.toEscapedString(true));
		cmd.add(getSubmodulePath(submoduleVpath));

		MergeOutputHandler outputHandler = new MergeOutputHandler(outputMode, null);
		// Credentials are attached for relativeUrl, while git receives url in its escaped form.
		createProcess(cmd).setCredentials(RemoteUrl.of(relativeUrl)).run(outputHandler);
	}

	public void deinitSubmodule(ContextRef path, boolean force, @NotNull OutputMode outputMode)
		throws GitException
	{
		PathList command = new PathList("submodule");
		command.add("deinit");
		if (force)
			command.add("--force");
		command.add(getSubmodulePath(path));

		runCommand(command, outputMode);
	}

	@SuppressWarnings({"TooBroadScope", "StringConcatenationMissingWhitespace"})
	public void removeSubmodule(ContextRef path, @NotNull OutputMode outputMode)
		throws GitException
	{
		runCommand(PathList.of("status"), OutputMode.QUIET);
		PathList cmd;

		cmd = new PathList("submodule");
		cmd.add("deinit");
		cmd.add(getSubmodulePath(path));

		MergeOutputHandler outputHandler = new MergeOutputHandler(outputMode, null);
		// Exit code 1 is accepted, so a deinit that ends that way does not stop the removal steps
		// below.
		createProcess(cmd).run(outputHandler, new int[]{1});

		// remove the submodule from the index
		cmd = new PathList("rm");
		cmd.add("--force");
		// --cached removes only the index entry and leaves the submodule's files on disk. --force
		// lets the removal go ahead despite local changes.
		cmd.add("--cached");
		cmd.add(getSubmodulePath(path));
		runCommand(cmd, outputMode);

		// Runs after the index removal and before .gitmodules is staged, so the add below picks up
		// its edits.
		Submodules.removeSubmodule(repository, path);

		// stage the changes in .gitmodules
		cmd = new PathList("add");
		cmd.add(getSubmodulePath(Submodules.GITMODULES_FILE));
		runCommand(cmd, outputMode);
	}

	public void syncSubmodule(ContextRef path, @NotNull OutputMode outputMode)
		throws GitException
	{
		PathList command = new PathList("submodule");
		command.add("sync");
		command.add(getSubmodulePath(path));

		runCommand(command, outputMode);
	}

	public void syncSubmodules(@NotNull OutputMode outputMode)
		throws GitException
	{
		PathList command = PathList.of("submodule", "sync");
		runCommand(command, outputMode);
	}

	private String getSubmodulePath(ContextRef path)
		throws PathResolutionException
	{
		Path absPath = resolvePath(path);
		// On Windows backslashes become forward slashes, so libs\core becomes libs/core.
		return toRelativePath(absPath).replace(File.separatorChar, '/');
	}

	private String getSubmoduleUrl(@NotNull ContextRef path)
		throws GitException
	{
		Submodules submodules = Submodules.load(WorkingTree.fromRepository(repository), null);
		String name = submodules.getNameForPath(path);
		// Falls back to the path text when .gitmodules has no name for this path.
		return name != null ? name : path.asString();
	}
}
