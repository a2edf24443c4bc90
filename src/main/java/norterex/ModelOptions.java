/*
 * Empty marker type whose instances RepositoryModel stores and passes from copy to copy.
 */
package norterex;

public interface ModelOptions {
}
