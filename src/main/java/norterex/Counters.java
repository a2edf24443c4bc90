/*
 * Holds counts of commits, refs and related objects, plus a size. copy takes a snapshot, and
 * subtract returns the field-by-field difference, so a snapshot subtracted from later values gives
 * the change.
 */
package norterex;

public class Counters {
  long commits;
  long branches;
  long tags;
  long refs;
  long stashes;
  long remotes;
  long notes;
  private long depth;
  int size;

  public Counters copy(){
    Counters c = new Counters();
    c.commits = commits;
    c.branches = branches;
    c.tags = tags;
    c.refs = refs;
    c.stashes = stashes;
    c.remotes = remotes;
    c.notes = notes;
    c.depth = depth;
    c.size = size;
    return c;
  }

  /**
   * Results are negative where c is larger, and the long and int fields wrap silently on overflow.
   */
  public Counters subtract(Counters c){
    Counters d = new Counters();
    d.commits = commits - c.commits;
    d.branches = branches - c.branches;
    d.tags = tags - c.tags;
    d.refs = refs - c.refs;
    d.stashes = stashes - c.stashes;
    d.remotes = remotes - c.remotes;
    d.notes = notes - c.notes;
    d.depth = depth - c.depth;
    d.size = size - c.size;
    return d;
  }
}
