package norterex;

/**
 * Owner of the revision actions built for a menu.
 */
final class RevisionActionFactory {
}
