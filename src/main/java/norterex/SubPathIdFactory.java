/*
 * Creates a repository id from a sub-directory reference.
 */
package norterex;

interface SubPathIdFactory
{
	RepoId createIdFromSubPath(ContextRef subDir);
}
