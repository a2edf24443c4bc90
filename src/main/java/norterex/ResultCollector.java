/*
 * Collects "key: value" statistics lines into seven counters, all starting at 0. Each line is
 * tested against every key. A missing or non-numeric value keeps the previous count. toStats packs
 * the counters into a result.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ResultCollector extends LineParser {

  private int count;
  private int size;
  private int inPack;
  private int sizePack;
  private int packs;
  private int prunePackable;
  private int garbage;

  public ResultCollector(@NotNull OutputMode mode) {
    super(mode);
  }

  @Override
  public void parseLine(@NotNull String line) {
    count = parseCount("count", count, line);
    size = parseCount("size", size, line);
    inPack = parseCount("in-pack", inPack, line);
    sizePack = parseCount("size-pack", sizePack, line);
    packs = parseCount("packs", packs, line);
    prunePackable = parseCount("prune-packable", prunePackable, line);
    garbage = parseCount("garbage", garbage, line);
  }

  public CountObjectsResult toStats() {
    return new CountObjectsResult(count, size, inPack, sizePack, packs, prunePackable, garbage);
  }

  private int parseCount(String key, int current, String line) {
    // The ": " suffix keeps keys apart. For example, "size-pack: 10" does not start with "size: ",
    // so only sizePack changes.
    String prefix = key + ": ";
    if (!line.startsWith(prefix)) {
      return current;
    }
    try {
      return Integer.parseInt(line.substring(prefix.length()).trim());
    }
    catch (NumberFormatException e) {
      return current;
    }
  }
}
