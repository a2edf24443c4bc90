package norterex;

/**
 * A change between two token sequences: the tokens [leftStart, leftEnd) on the left were replaced by
 * [rightStart, rightEnd) on the right; an empty range is an insertion or a deletion.
 */
record Change(int leftStart, int leftEnd, int rightStart, int rightEnd) {
}
