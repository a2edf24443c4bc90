/*
 * Visitor that prints one status line per changed file to a stream and collects the resolved paths
 * of submodules it passes. entryCount is a one-element array used as a counter shared with the
 * caller. It is incremented for every visited file, including files that are not printed.
 * Submodule paths are resolved against root and added to the caller-supplied list.
 */
package com.miratra.norterex;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import norterex.AbstractVisitor;
import norterex.CancelToken;
import norterex.ChangeEvent;
import norterex.FileState;
import norterex.Entry;
import norterex.FilePath;
import norterex.WorkingTreeStatus;
import norterex.SubmoduleState;
import norterex.TreeEntry;

class StatusPrinter extends AbstractVisitor {
  final int[] entryCount;
  final PrintStream output;
  final List files;
  final Path root;

  StatusPrinter(CancelToken cancelToken, int[] entryCount, PrintStream output, List files, Path root) {
    super(cancelToken);
    this.entryCount = entryCount;
    this.output = output;
    this.files = files;
    this.root = root;
  }

  @Override
  public void visitFile(@NotNull ChangeEvent change) {
    entryCount[0] += 1;
    WorkingTreeStatus sourceRef = change.getRef();
    Entry sourceEntry = change.getEntry();
    // A file is skipped only when its type is hidden and it has a non-null entry in the CLEAN
    // state. A hidden file with no entry still prints, with a blank state column.
    if (!FileState.isHidden(sourceRef.getType()) || sourceEntry == null || sourceEntry.getState() != SubmoduleState.CLEAN) {
      char refType = sourceRef.getType().getSymbol();
      char entryState = sourceEntry != null ? sourceEntry.getState().getSymbol() : ' ';
      output.println("  " + refType + " " + entryState + "   " + change.getPath());
    }
  }

  @Override
  public void visitSubmodule(@NotNull TreeEntry treeEntry) {
    files.add(FilePath.resolve(root, treeEntry.getPath()));
  }
}
