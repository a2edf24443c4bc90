package norterex;

/**
 * Which branches the graph of a repository shows besides the selected refs.
 */
public enum RefScope {
  head, headWithStashes, localAndMainBranches
}
