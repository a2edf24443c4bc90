package norterex;

import org.jetbrains.annotations.NotNull;

/** Pulls the branch the way its configured pull option asks: merging when set, fast-forward otherwise. */
final class PullChoiceTask implements Runnable
{
	final PullSubmenu submenu;
	private final Model repoRef;
	private final ActionContext context;
	private final RefStorage remoteRef;
	private final boolean merge;

	PullChoiceTask(@NotNull PullSubmenu submenu, @NotNull Model repoRef, @NotNull ActionContext context, @NotNull Model branchRepo, @NotNull RefStorage remoteRef, boolean merge)
	{
		this.submenu = submenu;
		this.repoRef = branchRepo != null ? branchRepo : repoRef;
		this.context = context;
		this.remoteRef = remoteRef;
		this.merge = merge;
	}

	@Override
	public void run()
	{
		final PullMenuItem item = new PullMenuItem(this, repoRef, remoteRef, context, UiThread.getInstance().getContext());
		if (merge)
			item.pullMerge();
		else
			item.pullFastForward();
	}
}
