package norterex;

import org.jetbrains.annotations.NotNull;

/** Pulls the branch into the current one, or only fetches it when its configured pull option asks for that. */
final class PullChoiceTask implements Runnable
{
	final PullSubmenu submenu;
	private final Model repoRef;
	private final ActionContext context;
	private final RefStorage remoteRef;
	private final boolean fetchOnly;

	PullChoiceTask(@NotNull PullSubmenu submenu, @NotNull Model repoRef, @NotNull ActionContext context, @NotNull Model branchRepo, @NotNull RefStorage remoteRef, boolean fetchOnly)
	{
		this.submenu = submenu;
		this.repoRef = branchRepo != null ? branchRepo : repoRef;
		this.context = context;
		this.remoteRef = remoteRef;
		this.fetchOnly = fetchOnly;
	}

	@Override
	public void run()
	{
		final PullMenuItem item = new PullMenuItem(this, repoRef, remoteRef, context, UiThread.getInstance().getContext());
		if (fetchOnly)
			item.pullFastForward();
		else
			item.pullMerge();
	}
}
