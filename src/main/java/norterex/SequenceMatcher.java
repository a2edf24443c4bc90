/*
 * Slides each incoming byte into a window as long as the pattern and reports a match once the
 * filled window equals the pattern. The window lives across calls, so one instance follows one
 * stream of bytes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Matches a fixed byte sequence.
 */
final class SequenceMatcher implements ByteMatcher {
    @NotNull
    private final byte[] sequence;
    @NotNull
    private final byte[] recent;
    private int count;

    SequenceMatcher(@NotNull byte[] sequence) {
        this.sequence = sequence.clone();
        this.recent = new byte[sequence.length];
    }

    @Override
    public boolean matches(int inputPos, byte inputByte) {
        System.arraycopy(recent, 1, recent, 0, recent.length - 1);
        recent[recent.length - 1] = inputByte;
        count++;
        // Until length bytes have arrived, part of the window still holds its initial zeros.
        if (count < sequence.length) {
            return false;
        }
        for (int i = 0; i < sequence.length; i++) {
            if (recent[i] != sequence[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int length() {
        return sequence.length;
    }
}
