package norterex;

/**
 * What a hosting provider offers for the links of a commit; kept with each link candidate.
 */
public interface LinkFactory
{
}
