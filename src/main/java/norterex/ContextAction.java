/*
 * A named command that, when run, passes its stored file status to the host's repository handler.
 */
package norterex;

class ContextAction extends Command {

	final FileStatus repository;
	final DialogHost outer;

	ContextAction( DialogHost outer, String e, FileStatus repo ) {
		super( e );

		this.outer = outer;
		repository = repo;
	}

	@Override
	protected void execute() {
		outer.repositoryHandler.handle( repository );
	}
}
