/*
 * Lists the reasons a merge request may be blocked from merging. MergeRequestSnapshot holds one of
 * these as its status and compares it in sameAs and getFlags.
 */
package norterex;

public enum MergeBlockReason {
    approvals_syncing,
    checking,
    ci_must_pass,
    ci_still_running,
    commits_status,
    conflict,
    discussions_not_resolved,
    draft_status,
    jira_association_missing,
    mergeable,
    merge_request_blocked,
    merge_time,
    need_rebase,
    not_approved,
    not_open,
    preparing,
    requested_changes,
    security_policy_violations,
    status_checks_must_pass,
    unchecked,
    locked_paths,
    locked_lfs_files,
    title_regex
}
