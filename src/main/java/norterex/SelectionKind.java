/*
 * Names the kinds of item a selection can refer to.
 */
package norterex;

public enum SelectionKind {
    head,
    branchLocal,
    branchRemote,
    tag,
    commit,
    remote,
    stash,
    plugin,
    other,
    section
}
