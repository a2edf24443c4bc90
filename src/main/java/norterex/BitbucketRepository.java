/*
 * Identifies a Bitbucket repository by owner and slug; the base gets the path in its given case,
 * but the fields are lowercased, so for Team and Tool getRepository gives team/tool and getHost
 * gives tool.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class BitbucketRepository extends RepoId {

	private final String owner;
	private final String slug;

	public BitbucketRepository(@NotNull final String owner, @NotNull final String slug) {
		super(ContextRef.parse(owner+"/"+slug),true);
		this.owner=owner.toLowerCase();
		this.slug=slug.toLowerCase();
	}

	@Override
	@NotNull
	public String getHost() {
		return slug;
	}

	@Override
	public String getOwner() {
		return owner;
	}

	@Override
	public String getRepository() {
		return owner+"/"+slug;
	}

	@Override
	public String getScheme() {
		return owner+"/"+slug;
	}

	@NotNull
	public String getOwnerName() {
		return owner;
	}

	@NotNull
	public FilePath getPath() {
		return getOriginalPath();
	}

}
