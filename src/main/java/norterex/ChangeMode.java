package norterex;

/**
 * Which side of a file change a label describes: the working tree or the index.
 */
enum ChangeMode {
    WORKTREE,
    INDEX
}
