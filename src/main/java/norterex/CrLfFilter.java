/*
 * Matches each lone LF, meaning one not directly after a CR, so LF-to-CRLF rewriting leaves
 * existing pairs alone.
 */
package norterex;

class CrLfFilter implements ByteMatcher {
    private boolean pendingCr;

    @Override
    public boolean matches(int inputPos, byte inputByte) {
        if (inputByte == 13) {
            this.pendingCr = true;
            return false;
        } else {
            // Any non-CR byte clears the flag, so in CR x LF the LF still matches.
            boolean matches = inputByte == 10 && !this.pendingCr;
            this.pendingCr = false;
            return matches;
        }
    }

    @Override
    public int length() {
        return 1;
    }
}
