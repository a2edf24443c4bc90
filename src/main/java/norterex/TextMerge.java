/*
 * Builds the replacement text for copying a range from one diff side into the other. merge takes a
 * line and column range on the source side, the opposite of the destination side, and returns
 * destination lines together with the destination line bounds they replace. computeStartEdge and
 * computeEndEdge walk the DiffLayout blocks forwards and backwards to map the two ends to matching
 * positions on both sides, and buildLines stitches the destination prefix, the source text and the
 * destination suffix into whole lines. When the edges fail, mergeSingleLine retries for one whole
 * line; unmatched cases return null, and an inverted range throws.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helper class for diff text merge
 */
class TextMerge {
  /**
   * Replacement lines, each holding at most one line break.
   */
  private final List lines;
  /**
   * Destination line bounds of the replaced text, taken from buildLines' edges or from a matched
   * block.
   */
  private final int startOffset;
  private final int endOffset;

  @Nullable
  public static TextMerge merge(int startLine, int startCol, int endLine, int endCol, DiffSide dstSide1, DiffLayout layout) {
    Assertions.assertTrue(startCol >= -1);
    Assertions.assertTrue(endCol >= -1);
    Assertions.assertTrue(startCol < 1073741823 || startCol >= 2147483646);
    Assertions.assertTrue(endCol < 1073741823 || endCol >= 2147483646);

    int convStartCol = clampLine(startCol);
    int convEndCol = clampLine(endCol);
    if (startLine >= endLine && (startLine != endLine || convStartCol - 1 > convEndCol) && startLine != endLine + 1) {
      throw new GitRuntimeException("invalidRange.2;srcLineFrom=" + startLine + ";srcColFrom=" + convStartCol + ";srcLineTo=" + endLine + ";srcColTo=" + convEndCol + ";dstSide=" + dstSide1);
    }
    // An end column of -1 refers to the end of the preceding line
    if (endLine > startLine && convEndCol == -1) {
      --endLine;
      convEndCol = Integer.MAX_VALUE;
    }

    // A start line past the end line marks an empty source range, and only a block with exactly
    // those source bounds can supply the destination position.
    if (endLine < startLine) {
      return findExactPosition(startLine, endLine, dstSide1, layout);
    }

    TextEdge edge1 = computeStartEdge(startLine, convStartCol, convEndCol, endLine, layout, dstSide1);
    TextEdge edge2 = computeEndEdge(startLine, endLine, convEndCol, layout, dstSide1);
    // Falls back to mergeSingleLine when either edge is missing or the start edge lies after the
    // end edge on either side.
    if (edge1 == null || edge2 == null || !isOrdered(edge1, edge2, layout, dstSide1)) {
      return mergeSingleLine(startLine, convStartCol, endLine, convEndCol, dstSide1, layout);
    }
    return buildMerge(edge1, edge2, dstSide1, layout);
  }

  private TextMerge(List lines, int startOffset, int endOffset) {
    this.lines = lines;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }

  public List getLines() {
    return lines;
  }

  public int getStartOffset() {
    return startOffset;
  }

  public int getEndOffset() {
    return endOffset;
  }

  @Nullable
  private static TextMerge findExactPosition(int endLine, int endCol, DiffSide dstSide1, DiffLayout layout) {
    DiffSide srcSide1 = dstSide1.opposite();
    int minIndex = endCol >= 0 ? layout.layoutIndex(endCol, srcSide1) : 0;
    int maxIndex = endLine >= layout.sideLineBound(srcSide1) ? layout.lineCount() - 1 : endLine >= 0 ? layout.layoutIndex(endLine, srcSide1) : 0;
    for (int sequenceIndex = minIndex; sequenceIndex <= maxIndex; ++sequenceIndex) {
      SequenceBlock block = layout.blockAt(sequenceIndex);
      if (block == null || block.startLine(srcSide1) != endLine || block.endLine(srcSide1) != endCol) {
        continue;
      }
      return new TextMerge(Collections.emptyList(), block.startLine(dstSide1), block.endLine(dstSide1));
    }
    return null;
  }

  @Nullable
  private static TextEdge computeStartEdge(int startLine, int startCol, int endCol, int endLine, DiffLayout layout, DiffSide dstSide1) {
    DiffSide srcSide1 = dstSide1.opposite();
    int minIndex = mapLine(startLine, layout, srcSide1);
    int lastIndex = layout.layoutIndex(endLine, srcSide1);
    // With an end-of-line end column, the next source line is also scanned, so an empty source
    // block right after it can supply the edge.
    int maxIndex = layout.layoutIndex(endCol == Integer.MAX_VALUE && endLine < layout.sideLineBound(srcSide1) - 1 ? endLine + 1 : endLine, srcSide1);
    for (int sequenceIndex = minIndex; sequenceIndex <= maxIndex; ++sequenceIndex) {
      SequenceBlock block = layout.blockAt(sequenceIndex);
      if (block == null) {
        continue;
      }
      int srcStart = block.startLine(srcSide1);
      int srcEnd = block.endLine(srcSide1);
      int dstStart = block.startLine(dstSide1);
      int dstEnd = block.endLine(dstSide1);
      // Beyond the range's last line, only a block that is empty on the source side (start above
      // end) is accepted.
      if (sequenceIndex > lastIndex) {
        if (srcStart > srcEnd) {
          return new TextEdge(dstStart, 0, srcStart, 0);
        }
      } else {
        Assertions.assertTrue(srcStart <= endLine);
        if (srcStart > srcEnd) {
          return new TextEdge(dstStart, 0, srcStart, 0);
        }
        int lineNumber = layout.lineNumber(sequenceIndex, srcSide1);
        if (lineNumber != -1) {
          // A start at or before the block's first line maps to the block start on both sides.
          if (lineNumber < srcStart || lineNumber == srcStart && startCol == 0) {
            int sideLineBound = layout.sideLineBound(dstSide1);
            // A block starting past the destination's last line has nothing to start at. The edge
            // goes just after the last destination line's text and on the last character of the
            // source line before the block.
            if (dstStart >= sideLineBound) {
              Assertions.assertTrue(dstEnd == sideLineBound - 1);
              Assertions.assertTrue(srcStart >= 1);
              int srcLine = srcStart - 1;
              String dstLineText = layout.lineText(layout.layoutIndex(Math.max(0, dstEnd), dstSide1), dstSide1);
              String srcLineText = layout.lineText(layout.layoutIndex(srcLine, srcSide1), srcSide1);
              return new TextEdge(dstEnd, dstLineText.length(), srcLine, srcLineText.length() - 1);
            }
            return new TextEdge(dstStart, 0, srcStart, 0);
          }
          // For a block that is empty on the destination side, the edge sits at its destination
          // start, unless the selection starts inside this same line at a non-zero column, which
          // yields null.
          if (dstStart > dstEnd) {
            if (lineNumber > startLine) {
              return new TextEdge(dstStart, 0, lineNumber, 0);
            }
            if (startCol != 0) {
              return null;
            }
            Assertions.assertTrue(lineNumber == startLine);
            return new TextEdge(dstStart, 0, lineNumber, 0);
          }
          // Starting at column 0 of the block's last line maps to the first destination line after
          // the block, or to null if there is none.
          if (lineNumber == srcEnd && startCol == 0) {
            if (dstEnd >= layout.sideLineCount(dstSide1) - 1) {
              return null;
            }
            return new TextEdge(dstEnd + 1, 0, lineNumber, 0);
          }
          List lineEntries = layout.blockLines(sequenceIndex);
          if (lineEntries == null) {
            return null;
          }
          // Only the line that is startLine compares against startCol; earlier lines in the block
          // compare against 0.
          int startCol2 = valueIfEqual(lineNumber, startLine, startCol);

          for (LineNode line : (List<LineNode>) lineEntries) {
            LineNode firstChild = line.segment().first();
            LineNode lastChild = line.segment().last();
            int sideLine1 = srcStart + firstChild.offset();
            int sideLine2 = srcStart + lastChild.offset();
            int start = firstChild.position();
            // Entries whose first node lies before the start are skipped if their last node also
            // ends before it, and a start falling inside an entry yields null. The first entry at
            // or after the start gives the edge at the first node of its segment's parent on the
            // destination side.
            if (sideLine1 <= startLine && (sideLine1 != startLine || start < startCol2)) {
              if (sideLine2 <= startLine && (sideLine2 != startLine || startCol2 >= lastChild.length())) {
                continue;
              }
              return null;
            }
            LineNode start2 = line.segment().parent().first();
            int dstLine1 = dstStart + start2.offset();
            return new TextEdge(dstLine1, start2.position(), lineNumber, start);
          }
        }
      }
    }
    return null;
  }

  @Nullable
  private static TextEdge computeEndEdge(int startLine, int endLine, int endCol, DiffLayout layout, DiffSide dstSide1) {
    DiffSide srcSide1 = dstSide1.opposite();
    int minIndex = mapLine(startLine, layout, srcSide1);
    int lastIndex = layout.layoutIndex(endLine, srcSide1);
    for (int sequenceIndex = layout.layoutIndex(endCol == Integer.MAX_VALUE && endLine < layout.sideLineBound(srcSide1) - 1 ? endLine + 1 : endLine, srcSide1); sequenceIndex >= minIndex; --sequenceIndex) {
      SequenceBlock block = layout.blockAt(sequenceIndex);
      if (block == null) {
        continue;
      }
      int startLine1 = block.startLine(srcSide1);
      int endLine2 = block.endLine(srcSide1);
      int startLine2 = block.startLine(dstSide1);
      int endLine3 = block.endLine(dstSide1);
      // Past the last line only an empty source block counts, and the edge then ends before the
      // destination line that follows the block.
      if (sequenceIndex > lastIndex) {
        if (startLine1 > endLine2) {
          return new TextEdge(endLine3 + 1, -1, startLine1, -1);
        }
      } else {
        Assertions.assertTrue(startLine1 <= endLine);
        if (startLine1 > endLine2) {
          return new TextEdge(endLine3 + 1, -1, startLine1, -1);
        }
        int endLine4 = layout.lineNumber(sequenceIndex, srcSide1);
        if (endLine4 != -1) {
          String endLineText = layout.lineText(sequenceIndex, srcSide1);
          // An end beyond the block, or on its last line at or after the last non-break character,
          // takes the whole block: the edge is the last character of the block's last line on both
          // sides.
          if (endLine4 > endLine2 || endLine4 == endLine2 && endCol >= trimmedLength(endLineText) - 1) {
            String srcLineText = layout.lineText(layout.layoutIndex(Math.max(0, endLine3), dstSide1), dstSide1);
            int sideLineBound = layout.sideLineBound(dstSide1);
            // For a block past the destination's last line, the destination column is the line
            // length, one past its last character.
            if (startLine2 >= sideLineBound) {
              Assertions.assertTrue(endLine3 == sideLineBound - 1);
              Assertions.assertTrue(startLine1 >= 1);
              return new TextEdge(endLine3, srcLineText.length(), endLine2, endLineText.length() - 1);
            }
            return new TextEdge(endLine3, srcLineText.length() - 1, endLine2, endLineText.length() - 1);
          }
          // For a block that is empty on the destination side, the edge is the last character of
          // the destination line before it, or line -1 with column -1 when the block is at the
          // top.
          if (startLine2 > endLine3) {
            int srcLine = startLine2 - 1;
            int srcPos = srcLine >= 0 ? layout.lineText(layout.layoutIndex(srcLine, dstSide1), dstSide1).length() - 1 : -1;
            if (endLine4 < endLine) {
              // Return position at end of line
              return new TextEdge(srcLine, srcPos, endLine4, endLineText.length() - 1);
            }
            // An end column inside the visible text of the last line cannot map onto the empty
            // destination block; -1 and end-of-line columns pass.
            if (endCol != -1 && endCol < trimmedLength(endLineText) - 1) {
              return null;
            }
            Assertions.assertTrue(endLine4 == endLine);
            return new TextEdge(srcLine, srcPos, endLine4, endLineText.length() - 1);
          }
          // A whole-line end on the block's first line keeps nothing of the destination block,
          // marked by column -1 on its first line.
          if (endLine4 == startLine1 && endCol == Integer.MAX_VALUE) {
            return new TextEdge(startLine2, -1, endLine4, endLineText.length() - 1);
          }
          List lineEntries = layout.blockLines(sequenceIndex);
          if (lineEntries == null) {
            return null;
          }
          // Lines before endLine accept any column (MAX_VALUE); only endLine itself is limited by
          // endCol.
          int endCol2 = valueIfEqualOrMax(endLine4, endLine, endCol);

          // Walk the block's lines from the last one backwards
          for (LineNode line : (List<LineNode>) Lists.reversed(lineEntries)) {
            LineNode firstChild = line.segment().first();
            LineNode lastChild = line.segment().last();
            int sideLine1 = startLine1 + firstChild.offset();
            int sideLine2 = startLine1 + lastChild.offset();
            int end = lastChild.length() - 1;
            // An entry whose last node ends at or before the end gives the edge at the last node
            // of its segment's parent. An entry that reaches past the end but starts at or before
            // it splits the end and yields null.
            if (sideLine2 < endLine || sideLine2 == endLine && end <= endCol2) {
              LineNode end2 = line.segment().parent().last();
              int endOffset = end2.offset();
              int dstLine1 = block.startLine(dstSide1) + endOffset;
              return new TextEdge(dstLine1, end2.length() - 1, endLine4, end);
            }
            if (sideLine1 < endLine || sideLine1 == endLine && endCol2 >= firstChild.position()) {
              return null;
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Values below -1 become -1 and values above 1073741823 become Integer.MAX_VALUE; others pass
   * unchanged.
   */
  private static int clampLine(int col) {
    if (col < -1) {
      return -1;
    } else if (col > 1073741823) {
      return Integer.MAX_VALUE;
    } else {
      return col;
    }
  }

  /**
   * Length without trailing \r and \n characters; "ab\r\n" gives 2 and "\n" gives 0.
   */
  private static int trimmedLength(String lineText2) {
    int i = lineText2.length();
    while (i > 0 && isLineBreak(lineText2, i - 1)) {
      --i;
    }
    return i;
  }

  private static boolean isLineBreak(String text, int index) {
    char ch = text.charAt(index);
    return ch == '\r' || ch == '\n';
  }

  private static int mapLine(int startLine1, DiffLayout layout, DiffSide srcSide1) {
    int minIndex;
    if (startLine1 == 0) {
      minIndex = 0;
    } else {
      minIndex = layout.layoutIndex(startLine1, srcSide1);
    }
    return minIndex;
  }

  @Nullable
  private static TextMerge mergeSingleLine(int startLine1, int startCol, int endLine, int endCol, DiffSide dstSide, @NotNull DiffLayout layout) {
    if (startLine1 == endLine && startCol == 0 && endCol >= Integer.MAX_VALUE) {
      int minIndex = layout.layoutIndex(endLine, dstSide.opposite());
      int maxIndex = layout.layoutIndex(startLine1, dstSide.opposite());
      for (int sequenceIndex = minIndex; sequenceIndex <= maxIndex; ++sequenceIndex) {
        SequenceBlock block = layout.blockAt(sequenceIndex);
        if (block == null || block.group(dstSide.opposite()) != block.group(dstSide)) {
          continue;
        }
        int blockStart = block.startLine(dstSide.opposite());
        int endLine1 = block.endLine(dstSide.opposite());
        if (blockStart > startLine1 || startLine1 > endLine1) {
          continue;
        }
        int srcLine = block.startLine(dstSide) + startLine1 - blockStart;
        String startLineText = layout.lineText(layout.layoutIndex(startLine1, dstSide.opposite()), dstSide.opposite());
        String endLineText = layout.lineText(layout.layoutIndex(srcLine, dstSide), dstSide);
        // Both edges span the full line, from column 0 to the last character, on each side.
        return buildMerge(new TextEdge(srcLine, 0, startLine1, 0), new TextEdge(srcLine, endLineText.length() - 1, startLine1, startLineText.length() - 1), dstSide, layout);
      }
      return null;
    }
    return null;
  }

  @Nullable
  private static TextMerge buildMerge(@NotNull TextEdge edge1, @NotNull TextEdge edge2, @NotNull DiffSide dstSide, @NotNull DiffLayout layout) {
    CommentBundle commentBundle = buildLines(edge1, edge2, layout, dstSide);
    if (commentBundle == null) {
      return null;
    }

    return new TextMerge((List) commentBundle.lines, (Integer) commentBundle.startOffset, (Integer) commentBundle.endOffset);
  }

  @Nullable
  private static CommentBundle buildLines(TextEdge startEdge, TextEdge endEdge, DiffLayout layout, @NotNull DiffSide dstSide) {
    SideSource dstSource = layout.sideSource(dstSide);
    SideSource srcSource = layout.sideSource(dstSide.opposite());
    List lines = new ArrayList<>();
    int endSideLine = endEdge.sideLine;

    for (int line = startEdge.layoutLine; line <= endEdge.layoutLine; ++line) {
      Assertions.assertTrue(startEdge.sideColumn >= 0 && startEdge.layoutColumn >= 0);
      if (line == endEdge.layoutLine) {
        String dstText = dstSource.lineText(startEdge.sideLine);
        String srcText = srcSource.lineText(endEdge.layoutLine);
        String lineText2;
        if (line == startEdge.layoutLine) {
          lineText2 = dstText.substring(0, startEdge.sideColumn) + srcText.substring(startEdge.layoutColumn, endEdge.layoutColumn + 1);
        } else {
          lineText2 = srcText.substring(0, endEdge.layoutColumn + 1);
        }

        // For a non-empty destination range, the destination text after the end column is
        // appended, and a break is added when more destination lines follow and the merged line
        // lacks one.
        if (startEdge.sideLine <= endEdge.sideLine) {
          String tailText = dstSource.lineText(endEdge.sideLine);
          String merged = lineText2 + (endEdge.sideColumn < tailText.length() ? tailText.substring(endEdge.sideColumn + 1) : "");
          // A break may be added only when the source line itself ended with one; otherwise the
          // merge is refused with null. The separator comes from the layout, falling back to \n.
          if (endEdge.sideLine < layout.sideLineCount(dstSide) - 1 && !TextUtil.endsWithLineBreak(merged)) {
            if (!TextUtil.endsWithLineBreak(srcSource.lineText(endEdge.layoutLine))) {
              return null;
            }

            String lineBreak = dstSide.hasCustomSeparator() ? layout.customSeparator() : layout.defaultSeparator();
            merged = merged + (lineBreak != null ? lineBreak : "\n");
          }

          lines.add(merged);
        } else if (TextUtil.endsWithLineBreak(lineText2)) {
          lines.add(lineText2);
        } else {
          lines.add(lineText2 + dstSource.lineText(startEdge.sideLine));
          ++endSideLine;
        }
      } else if (line == startEdge.layoutLine) {
        String dstText = dstSource.lineText(startEdge.sideLine);
        String srcText = srcSource.lineText(startEdge.layoutLine);
        lines.add(dstText.substring(0, startEdge.sideColumn) + srcText.substring(startEdge.layoutColumn));
      } else {
        lines.add(srcSource.lineText(line));
      }
    }

    List lines2 = new ArrayList<>();
    int n = lines.size();

    // Each piece is split at its breaks; only the final piece may lack a break, and only if it
    // reaches the destination's last line.
    for (int i2 = 0; i2 < n; ++i2) {
      String text = (String) lines.get(i2);
      if (!text.isEmpty()) {
        List parts = splitLines(text);
        Assertions.assertTrue(parts.size() >= 1 && parts.size() <= 2);
        if (!TextUtil.endsWithLineBreak((String) parts.getLast())) {
          Assertions.assertWithKey(i2 == n - 1, "properLineEndings2.1");
          Assertions.assertWithKey(endSideLine == layout.sideLineCount(dstSide) - 1, "properLineEndings2.2");
        }

        lines2.addAll(parts);
      }
    }

    for (String lineText1 : (List<String>) lines2) {
      Assertions.assertTrue(lineText1.replace("\r\n", "\n").replace("\r", "\n").chars().filter((ch) -> {
        return ch == '\n';
      }).count() <= 1L);
    }

    return new CommentBundle(lines2, startEdge.sideLine, endSideLine);
  }

  /**
   * Splits after each \r\n, lone \r or \n, whichever comes first, and keeps the separators:
   * "a\r\nb\rc" gives "a\r\n", "b\r" and "c", and the empty string gives no parts.
   */
  private static List splitLines(@NotNull String text) {
    List parts = new ArrayList<>();
    while (text.length() > 0) {
      int rtnIndex = text.indexOf("\r\n");
      int rIndex = text.indexOf("\r");
      int nIndex = text.indexOf("\n");
      if (rtnIndex >= 0 && rtnIndex <= rIndex && rtnIndex <= nIndex) {
        parts.add(text.substring(0, rtnIndex + 2));
        text = text.substring(rtnIndex + 2);
      } else if (rIndex >= 0 && (nIndex < 0 || rIndex < nIndex)) {
        parts.add(text.substring(0, rIndex + 1));
        text = text.substring(rIndex + 1);
      } else {
        if (nIndex < 0) {
          parts.add(text);
          break;
        }

        parts.add(text.substring(0, nIndex + 1));
        text = text.substring(nIndex + 1);
      }
    }

    return parts;
  }

  private static int valueIfEqual(int index, int minIndex, int mustEqualMinIncluded) {
    return index == minIndex ? mustEqualMinIncluded : 0;
  }

  private static int valueIfEqualOrMax(int index, int minIndex, int maxIndex) {
    Assertions.assertTrue(index <= minIndex);
    return index == minIndex ? maxIndex : Integer.MAX_VALUE;
  }

  private static boolean isOrdered(TextEdge edge1, TextEdge edge2, DiffLayout layout, DiffSide dstSide1) {
    return (edge1.layoutLine < edge2.layoutLine || edge1.layoutLine == edge2.layoutLine && edge1.layoutColumn <= edge2.layoutColumn + 1) && (edge1.sideLine < edge2.sideLine || edge1.sideLine == edge2.sideLine && edge1.sideColumn <= edge2.sideColumn + 1 || edge1.sideLine == 0 && edge2.sideLine == -1 || edge1.sideLine == edge2.sideLine + 1 && edge1.sideColumn == 0 && (edge2.sideColumn == layout.lineText(layout.layoutIndex(edge2.sideLine, dstSide1), dstSide1).length() - 1));
  }
}
