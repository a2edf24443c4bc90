/*
 * Provides session services for one repository from a frame and a repository controller: clone
 * tasks, settings, license, UI context, queries and an executor.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

class SessionProvider implements SessionFactory {

	final CommandEnvironment settings;

	final StandardFrame context;
	final RepositoryController factory;
	final FileStatus repository;

	SessionProvider( StandardFrame frame, RepositoryController controller, FileStatus repo, CommandEnvironment env ) {
		context = frame;
		factory = controller;
		repository = repo;
		settings = env;
	}

	@Override
	public SessionHandle createSession( RefreshRequest request ) {
		// The clone task gets a callback that closes only this provider's repository in the frame.
		return factory.createCloneTask( () -> context.closeRepositories( Collections.singleton( repository ) ) );
	}

	@Override
	@NotNull
	public ClientEnvironmentFactory getSettings() {
		return settings;
	}

	@Override
	@NotNull
	public PathCallback createNoOpCallback() {
		// Returns a callback that ignores every path.
		return path -> {
		};
	}

	@Override
	@NotNull
	public LicenseInfo getStorage() {
		return context.context2.getLicense();
	}

	@Override
	public void handle( @NotNull RepositoryTask task ) {
		factory.startClone( task );
	}

	/**
	 * Performs no check, so any repository passes.
	 */
	@Override
	public void checkRepository( @NotNull FileStatus repository ) {
	}

	@Override
	@NotNull
	public UiContext getConfig() {
		return context.getUiContext();
	}

	@Override
	@NotNull
	public GitRepoContext createQuery( boolean multiRepo ) {
		return context.context2.create( multiRepo, getConfig() );
	}

	@Override
	public ExecutionSettings getExecutionSettings() {
		// Builds a new executor on every call.
		return new UiExecutor( context, context.getUiContext() );
	}
}
