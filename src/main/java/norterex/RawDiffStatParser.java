package norterex;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class RawDiffStatParser
{
  @Nullable
  private static String readNulTerminated(final LineSource dataSource) throws IOException {
    final StringBuilder s = new StringBuilder();
    int prevCharacter = -1;
    int character;

    while((character = dataSource.read()) != -1 && !(prevCharacter == 0 && character == 0)) {
      s.append((char) character);
      prevCharacter = character;
    }

    if (s.isEmpty())
      return null;
    return s.toString();
  }

  private static PathToken readPath(final String s, final int i)
  {
    final int pathEnd = s.indexOf('\u0000', i);
    if (pathEnd < 0) {
      throw new GitRuntimeException("Missing raw diff stat path terminator in '" + s + "'");
    }
    return new PathToken(s.substring(i, pathEnd), pathEnd + 1);
  }

  static DiffStatSummary parse(final LineSource dataSource) throws IOException
  {
    final Map<String, DiffStatEntry> results = new HashMap<>();
    String s = readNulTerminated(dataSource);
    if(s == null) {
      return new DiffStatSummary(Map.of());
    }

    int pos = 0;

    while(pos < s.length() && s.charAt(pos) == ':') {
      final int statusStart = pos;
      final int statusEnd = s.indexOf('\u0000', pos);
      if(statusEnd < 0) {
        throw new GitRuntimeException("Missing raw diff stat header terminator in '" + s + "'");
      }

      final String[] statusAndPaths = s.substring(statusStart + 1, statusEnd).split(" ");
      if(statusAndPaths.length < 5 || statusAndPaths[4].isEmpty()) {
        throw new GitRuntimeException("Invalid raw diff stat header '" + s.substring(statusStart + 1, statusEnd) + "'");
      }

      final String status = statusAndPaths[4];
      final DiffChangeType changeType;
      final boolean pathOmitted;
      final boolean hasOldPath; //whether the status has two paths
      switch(status.charAt(0)) {
        case 'A':
          changeType = DiffChangeType.ADD;
          pathOmitted = false;
          hasOldPath = false;
          break;
        case 'C':
          changeType = DiffChangeType.ADD;
          pathOmitted = false;
          hasOldPath = true;
          break;
        case 'D':
          changeType = DiffChangeType.DELETE;
          pathOmitted = false;
          hasOldPath = false;
          break;
        case 'R':
          changeType = DiffChangeType.RENAME;
          hasOldPath = true;
          pathOmitted = status.substring(1).equals("100");
          break;
        case 'M':
          changeType = DiffChangeType.MODIFY;
          pathOmitted = false;
          hasOldPath = false;
          break;
        case 'T':
        case 'U':
        case 'X':
          changeType = DiffChangeType.IGNORE;
          pathOmitted = false;
          hasOldPath = false;
          break;
        default:
          throw new GitRuntimeException("Invalid character '" + status.charAt(0) + "' at position 0 in '" + status + "'");
      }

      final PathToken fromPath = readPath(s, statusEnd + 1);
      final String oldPath = fromPath.getPath();
      pos = fromPath.getNextPosition();
      final String newPath;
      if(hasOldPath) {
        final PathToken toPath = readPath(s, pos);
        newPath = toPath.getPath();
        pos = toPath.getNextPosition();
      }
      else {
        //there's only one path, showed in the "<old path>" position
        newPath = oldPath;
      }
      final boolean pathModified = !oldPath.equals(newPath);

      results.put(newPath, new DiffStatEntry(oldPath,
                                                       newPath,
                                                       changeType,
                                                       pathModified && pathOmitted));
    }

    return new DiffStatSummary(results);
  }
}
