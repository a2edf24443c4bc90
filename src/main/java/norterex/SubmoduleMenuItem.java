package norterex;

/**
 * An item in the submodule button list
 */
class SubmoduleMenuItem extends Command {
	final RepoEntry submodule;
	final SubmoduleMenuItemProvider parent;

	/**
	 * Constructs the item.
	 */
	SubmoduleMenuItem(SubmoduleMenuItemProvider parent, String text, RepoEntry submodule) {
		super(text);
		this.parent = parent;
		this.submodule = submodule;
	}

	@Override
	protected void run() {
		// Every item opens through its provider's listener, so all items share one opener.
		this.parent.listener.open(this.submodule.getRepo(), this.submodule.getRef());
	}
}
