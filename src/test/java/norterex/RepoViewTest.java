package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The commits whose notes changed between two notes views, as Drop All Notes and the notes cache use them.
 */
class RepoViewTest {
    @Test
    void comparedWithTheEmptyViewEveryCommitWithNotesCounts() {
        final Database<String, String> notes = Database.create();
        notes.add("c1", "note 1");
        notes.add("c2", "note 2");
        final Database<String, String> before = Database.create();
        before.add("c1", "note 1");
        final RepoView view = new RepoView(Map.of(), notes);
        // Against the empty view every commit with a note counts; against a view holding c1's same
        // note, only c2 counts.
        assertEquals(Set.of("c1", "c2"), view.intersect(RepoView.DEFAULT));
        assertEquals(Set.of("c2"), view.intersect(new RepoView(Map.of(), before)));
    }
}
