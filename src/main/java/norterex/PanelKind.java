/*
 * Five panel kinds; their declaration order fixes their ordinals.
 */
package norterex;

public enum PanelKind {
  wtFiles, commit, graph, graphFiles, branches;
}
