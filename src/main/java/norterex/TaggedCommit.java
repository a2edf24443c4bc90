package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TaggedCommit extends AbstractBranchCommit implements Taggable {

	private final CodeLocation ref;

	/**
	 * @param repository   The repository id.
	 * @param commit       The commit id.
	 * @param date         The commit date.
	 * @param author       The commit author.
	 * @param ref          The ref.
	 * @param message      The commit message.
	 * @param parent       The parent commit.
	 */
	public TaggedCommit(@NotNull final BitbucketRepository repository,
						final long number,
	                    @NotNull final ObjectId commit,
	                    @NotNull final Date date,
	                    @NotNull final AuthorIdentity author,
						@NotNull final CodeLocation ref,
	                    @NotNull final String message,
	                    @NotNull final BitbucketPullRequest info,
	                    @Nullable final AbstractCommit parent)
	{
		super(repository,number,commit,date,author,message,info,parent);
		this.ref=ref;
	}

	@Override
    @NotNull
	public CodeLocation getRef() {
		return ref;
	}

	@Override
	protected int computeHash() {
		// ref must not be null, because it is dereferenced here. sameAs, by contrast, tolerates
		// null through Objects.equals.
		return super.computeHash()^ref.hashCode();
	}

	@Override
	protected boolean sameAs(final BaseActivity p) {
		// The cast requires p to be a TaggedCommit. The parent and info are checked in super
		// before the ref is compared.
		return (super.sameAs(p) && Objects.equals(ref,((TaggedCommit)p).ref));
	}

}
