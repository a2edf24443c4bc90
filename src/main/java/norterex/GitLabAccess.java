package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The GitLab account found for a repository: the remote as the GitLab server sees it.
 */
public interface GitLabAccess {
	@NotNull
	RemoteDescriptor getHandle();

	@NotNull
	default RemoteDescriptor getRemoteConfig() {
		return getHandle();
	}

	@NotNull
	default RemoteDescriptor getRemote() {
		return getHandle();
	}
}
