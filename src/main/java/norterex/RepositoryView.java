/*
 * Repository views whose toString gives each view's label; for example, history prints "history".
 */
package norterex;

public enum RepositoryView {
	wt("wt"),
	history("history"),
	refs("refs"),
	stashes("stashes"),
	reflog("reflog");

	private final String label;

	RepositoryView(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
