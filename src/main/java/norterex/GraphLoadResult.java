package norterex;

/**
 * Whether loading a graph model into the log's graph took the new model and updated the view that shows it.
 */
enum GraphLoadResult {
  updated, unchanged
}
