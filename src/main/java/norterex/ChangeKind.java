package norterex;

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
    DELETION
}
