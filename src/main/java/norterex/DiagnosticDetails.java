/*
 * Builds a plain-text diagnostic dump in up to four sections: raw files, candidates, scan ranges
 * and, when that set is given, reported paths. Scan ranges and reported paths are sorted by path
 * first. Each file line shows name, path, working-tree type and index type.
 */
package norterex;

import java.util.List;
import java.util.Set;

class DiagnosticDetails implements Details {
  final RawFileList rawFiles;
  final List candidates;
  final ScanSpec scanRanges;
  final Set reportedPaths;
  DiagnosticDetails(DiagnosticContext diagCtx, RawFileList rawFiles, List candidates, ScanSpec scanRanges, Set reportedPaths) {
    this.rawFiles = rawFiles;
    this.candidates = candidates;
    this.scanRanges = scanRanges;
    this.reportedPaths = reportedPaths;
  }

  @Override
  public void appendDetails(StringBuilder builder) {
    builder.append("RAW FILES:\n");
    for (WorkingTreeFile candidate : RawFileList.listOf(rawFiles))
      appendCandidate(builder, candidate);
    builder.append("CANDIDATES:\n");
    // The candidates list is cast per element, so it must hold only WorkingTreeFile objects or
    // iteration fails with a ClassCastException.
    for (WorkingTreeFile candidate : (List<WorkingTreeFile>)candidates)
      appendCandidate(builder, candidate);
    builder.append("SCAN RANGES:\n");
    for (Pair range : Lists.sorted(scanRanges.getRanges(), new RangeOrder(PathNodeOrder.BY_PATH)))
      builder.append(range).append("\n");
    // A null set omits the whole section, while an empty set still prints the header with no lines
    // under it.
    if (reportedPaths != null) {
      builder.append("REPORTED PATHS:\n");
      for (FilePath filePath : (List<FilePath>)Lists.sorted(reportedPaths, PathNodeOrder.BY_PATH))
        builder.append(filePath.getRelativePath()).append("\n");
    }
  }
  /**
   * Writes one line per file in the form "name (path): wtType=X;indexType=Y" and returns the same
   * builder for chaining.
   */
  private StringBuilder appendCandidate(StringBuilder builder, WorkingTreeFile candidate) {
    builder.append(candidate.getName());
    builder.append(" (");
    builder.append(candidate.getPathString());
    builder.append("): wtType=");
    builder.append(candidate.getWtType());
    builder.append(";indexType=");
    builder.append(candidate.getIndexType());
    builder.append("\n");
    return builder;
  }
}
