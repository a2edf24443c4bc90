/*
 * Holds the current snapshot, the target revision spec and a counter. All of them are read and
 * written only by threads holding this instance's monitor, which every accessor asserts. update
 * replaces the snapshot, the target or both, requiring at least one, and logs what changed
 * together with the revision read from the resulting model's options.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the current model snapshot and target; accessed while holding this instance's lock.
 */
class Guard
{
	private GuardSnapshot state;
	private RevisionSpec targetRef;
	private int counter;

	public Guard (@NotNull GuardSnapshot state, @NotNull RevisionSpec targetRef)
	{
		this.state = state;
		this.targetRef = targetRef;
	}

	public GuardSnapshot getState ()
	{
		Assertions.check (Thread.holdsLock (this));

		return state;
	}

	public RepositoryModel getModel ()
	{
		return getState ().model;
	}

	public RefreshResolver getTarget ()
	{
		return getState ().target;
	}

	public RevisionSpec getTargetRef ()
	{
		Assertions.check (Thread.holdsLock (this));

		return targetRef;
	}

	public int nextCounter ()
	{
		Assertions.check (Thread.holdsLock (this));

		// Pre-increment, so the first call returns 1.
		return ++counter;
	}

	public void update (@Nullable GuardSnapshot state, @Nullable RevisionSpec targetRef, @NotNull String reason)
	{
		Assertions.check (Thread.holdsLock (this));
		Assertions.check (state!=null || targetRef!=null);

		if (state!=null)
		{
			this.state = state;
		}
		if (targetRef!=null)
		{
			this.targetRef = targetRef;
		}

		// Read after the assignments, so it reflects the new model; the options must be a
		// RevisionSpec or the cast fails.
		final int revision = ((RevisionSpec) getModel ().getModelOptions ()).revision;
		if (state!=null && targetRef!=null)
		{
			GraphModelManager.LOG.debug ("Guard set to model " + state.model + " (R" + revision + ") and target " + targetRef + ": " + reason);
		}
		else if (state!=null)
		{
			GraphModelManager.LOG.debug ("Guard set to model " + state.model + " (R" + revision + "), target remains " + this.targetRef + ": " + reason);
		}
		else
		{
			// Only the target changed here, as the earlier check guarantees.
			Assertions.check (targetRef);
			GraphModelManager.LOG.debug ("Guard set to target " + targetRef + ", model remains " + this.state.model + " (R" + revision + "): " + reason);
		}
	}
}
