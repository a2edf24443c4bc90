package norterex;

/**
 * Something shown in the log that a hosting provider may link to a page of its web site.
 */
public interface WebLink {
}
