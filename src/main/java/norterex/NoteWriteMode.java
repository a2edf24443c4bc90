package norterex;

/**
 * Chosen in NoteAddDialog. AddNoteTask replaces the stored note for every value other than none.
 */
public enum NoteWriteMode {

    /**
     * No note exists yet for the selected category.
     */
    none,

    /**
     * New note should be appended to existing note.
     */
    append,

    /**
     * Existing note should be deleted and replaced by new note.
     */
    overwrite

}
