/*
 * Builds `git notes` command lines and runs them through the inherited runCommand, with output
 * going where the OutputMode says. writeNote and write both end in addNote, which passes the whole
 * text as one --message argument and names the commit by its id. removeNote drops the note of one
 * commit. dropNotesFor turns each set element into an id string and removes the notes in batches
 * of at most MAX_IDS_PER_CALL ids, with --ignore-missing so that commits without a note don't make
 * git fail the batch.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The git-notes operations of a repository: writing a note to a commit and removing the notes of commits.
 */
public class GrepOperations extends RepoCommand implements NoteOperations {
    // arguments per call, so that the command line stays short
    private static final int MAX_IDS_PER_CALL = 100;

    public GrepOperations(@NotNull GitCommandContext context, @NotNull RefDatabase refs) {
        super(context);
    }

    /**
     * Turns the ref object into its path and hands over to addNote.
     */
    public void write(@NotNull ContextRef notesRef, @NotNull ObjectId commit, @NotNull String text, boolean force, @NotNull OutputMode output)
            throws GitException {
        addNote(notesRef.getPath(), commit, text, force, output);
    }

    @Override
    public void writeNote(@NotNull ContextRef notesRef, @NotNull ObjectId commit, @NotNull String text, boolean overwrite, @NotNull OutputMode output)
            throws GitException {
        write(notesRef, commit, text, overwrite, output);
    }

    /**
     * @param replace whether an existing note of the commit is replaced
     */
    public void addNote(@NotNull String notesRef, @NotNull ObjectId commit, @NotNull String text, boolean replace, @NotNull OutputMode output)
            throws GitException {
        final PathList args = new PathList("notes");
        args.add("--ref=" + notesRef);
        args.add("add");
        // Without --force, git refuses to add a note to a commit that already has one.
        if (replace) {
            args.add("--force");
        }
        args.add("--message=" + text);
        args.add(commit.name());
        runCommand(args, output);
    }

    public void removeNote(@NotNull String notesRef, @NotNull ObjectId commit, @NotNull OutputMode output) throws GitException {
        runCommand(PathList.of("notes", "--ref=" + notesRef, "remove", commit.name()), output);
    }

    public void dropNotesFor(@NotNull ContextRef notesRef, @NotNull Set commits, @NotNull OutputMode output) throws GitException {
        final List<String> ids = new ArrayList<>();
        for (Object commit : commits) {
            // Elements that are not ObjectIds are passed as their string form, so a set of id
            // strings works as well.
            ids.add(commit instanceof ObjectId id ? id.name() : String.valueOf(commit));
        }
        // Example: 250 ids give three calls, for ids 0-99, 100-199 and 200-249; an empty set runs
        // no command at all.
        for (int start = 0; start < ids.size(); start += MAX_IDS_PER_CALL) {
            final PathList args = new PathList("notes");
            args.add("--ref=" + notesRef.getPath());
            args.add("remove");
            args.add("--ignore-missing");
            // Math.min keeps the last slice inside the list when the id count is not a multiple of
            // the batch size.
            args.addAll(ids.subList(start, Math.min(ids.size(), start + MAX_IDS_PER_CALL)));
            runCommand(args, output);
        }
    }
}
