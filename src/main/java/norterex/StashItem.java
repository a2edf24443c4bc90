package norterex;

/**
 * A stash as the log shows and selects it.
 */
public interface StashItem extends StashEntry {
}
