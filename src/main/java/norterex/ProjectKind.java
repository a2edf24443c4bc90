/*
 * Enumerates two kinds of project, org and project.
 */
package norterex;

public enum ProjectKind {
  org, project;

}
