/*
 * Whether a pull request exists for the branch and, if so, who it is assigned to.
 */
package norterex;

public enum PullRequestAssignment {
	noPullRequest,
	pullRequestUnassigned,
	pullRequestAssignedToViewer,
	pullRequestAssignedToOther
}
