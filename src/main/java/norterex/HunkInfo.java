package norterex;

/**
 * A hunk of a patch: the line ranges it covers in the old and in the new file.
 */
interface HunkInfo {
    HunkRange getOldRange();

    HunkRange getNewRange();
}
