package norterex;

/**
 * The first four kinds are compare results and use the blank code; the rest carry a status letter.
 */
enum ChangeKind
{
    /**
     * Paths bear some kind of change
     */
    CHANGE,
    
    /**
     * Path exist
     */
    ADDITION,
    
    /**
     * Path doesn't exist
     */
    DELETION,

    FULL,

    UNMODIFIED(' '),
    MODIFIED('M'),
    MODIFIED_CONTENT('m'),
    UNTRACKED('?'),
    SKIP_WORKTREE('S'),
    ASSUME_UNCHANGED('h'),
    ASSUME_UNCHANGED_MODIFIED('H');

    private final char code;

    /**
     * Constants without a letter get ' ', the same code as UNMODIFIED.
     */
    ChangeKind()
    {
        this(' ');
    }

    ChangeKind(char code)
    {
        this.code = code;
    }

    /**
     * Letter that shows the state of a submodule
     */
    public char getCode()
    {
        return code;
    }
}
