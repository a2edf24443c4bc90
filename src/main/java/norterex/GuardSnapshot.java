/*
 * Immutable triple of model, resolver target and revision. The factories either default the
 * revision to 0 or copy the target and revision from an existing snapshot while swapping in a new
 * model.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GuardSnapshot
{
	final RepositoryModel model;
	final RefreshResolver target;
	final int revision;

	public static GuardSnapshot of (@NotNull RepositoryModel model, @NotNull RefreshResolver target)
	{
		return of (model, target, 0);
	}

	public static GuardSnapshot of (@NotNull RepositoryModel model, @NotNull RefreshResolver target, int revision)
	{
		return new GuardSnapshot (model, target, revision);
	}

	public static GuardSnapshot withModel (@NotNull RepositoryModel model, @NotNull GuardSnapshot from)
	{
		return new GuardSnapshot (model, from.target, from.revision);
	}

	private GuardSnapshot (@NotNull RepositoryModel model, @NotNull RefreshResolver loadModel, int revision)
	{
		this.model = model;
		this.target = loadModel;
		this.revision = revision;
	}
}
