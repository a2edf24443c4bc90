/*
 * Directions in which a pull request can be listed for a repository.
 */
package norterex;

public enum PullRequestDirection {
    in, out, inout, incoming, outgoing
}
