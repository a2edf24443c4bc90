/*
 * Choice handler for one pull target. It forwards the user's pick to runPull on the submenu held
 * by its PullChoiceTask, passing the stored repository, remote, action context and UI context.
 * Fast-forward passes isMerge=false and merge passes isMerge=true; neither requests a rebase.
 */
package norterex;

class PullMenuItem extends ChoiceHandler
{
	final Model repoRef;
	final RefStorage remoteRef;
	final ActionContext repoInfo;
	final UiContext ctx;

	final PullChoiceTask choiceTask;

	PullMenuItem(
		PullChoiceTask choiceTask,
		Model repoRef,
		RefStorage remoteRef,
		ActionContext repoInfo,
		UiContext ctx)
	{
		super();
		this.choiceTask = choiceTask;
		this.repoRef = repoRef;
		this.remoteRef = remoteRef;
		this.repoInfo = repoInfo;
		this.ctx = ctx;
	}

	@Override
	protected void pullFastForward()
	{
		this.choiceTask.submenu.runPull(this.repoRef, this.remoteRef, false, false, this.repoInfo, this.ctx);
	}

	@Override
	protected void pullMerge()
	{
		this.choiceTask.submenu.runPull(this.repoRef, this.remoteRef, true, false, this.repoInfo, this.ctx);
	}
}
