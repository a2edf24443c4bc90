/*
 * Read-only view of one file's kind, size, times, path, link and owner.
 */
package norterex;

interface FileEntry {
  FileKind getEntry();

  boolean isLink();

  long getSize();

  long getModifiedTime();

  long getChangedTime();

  String getPath();

  String getLinkTarget();

  FileOwner getOwner();
}
