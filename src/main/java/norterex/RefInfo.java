package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A simple structure describing a reference with optional date.
 */
public class RefInfo
{
	@NotNull
	private final ObjectId ref;
	private final String name;
	@Nullable
	private final Date date;
	private final boolean current;
	private final boolean detached;

	RefInfo (@NotNull ObjectId ref, @NotNull String name, @Nullable Date date, boolean current, boolean detached)
	{
		this.ref = ref;
		this.name = name;
		this.date = date;
		this.current = current;
		this.detached = detached;
	}

	@NotNull
	public ObjectId getRef ()
	{
		return ref;
	}

	@NotNull
	public String getName ()
	{
		return name;
	}

	@Nullable
	public Date getDate ()
	{
		return date;
	}

	public boolean isDetached ()
	{
		return detached;
	}

	/**
	 * Whether the checkout this ref describes counts as the given activity: the current one is active, any attached one is the default.
	 */
	public boolean has (@NotNull SubmoduleActivity activity)
	{
		// For ACTIVE only the current flag matters; every other activity value checks only that
		// the ref is not detached.
		return activity == SubmoduleActivity.ACTIVE ? current : !detached;
	}

	public Object toDescriptor ()
	{
		// The descriptor carries ref, name and date; the current and detached flags are dropped.
		return new CommentBundle (ref, name, date);
	}
}
