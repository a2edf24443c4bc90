/*
 * Static string helpers for null and empty checks, searching, changing, length, splitting and
 * joining, and encodings. Many public methods are aliases that only delegate to one core method,
 * such as nullToEmpty, the four-argument trim, pad or toHex, so a change to the core method
 * changes every alias with it. Methods marked Nullable map null to null or to an empty string as
 * their annotations state. The only shared state is the precompiled email pattern.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StringUtil {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s<>]+@[^@\\s<>]+");

    private StringUtil() {
    }

    // Null and empty

    public static boolean isEmpty(@Nullable String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(@Nullable String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(@Nullable String s) {
        // Whitespace-only strings count as blank but not as empty: "  " is blank, yet isEmpty
        // returns false for it.
        return s == null || s.isBlank();
    }

    @Nullable
    public static String emptyToNull(@Nullable String s) {
        return isEmpty(s) ? null : s;
    }

    @Nullable
    public static String nullIfEmpty(@Nullable String s) {
        return emptyToNull(s);
    }

    @Nullable
    public static String nullIfBlank(@Nullable String s) {
        return isBlank(s) ? null : s;
    }

    @Nullable
    public static String trimToNull(@Nullable String s) {
        // Trimming comes first, so a whitespace-only string also becomes null.
        return s == null ? null : emptyToNull(s.trim());
    }

    @NotNull
    public static String nullToEmpty(@Nullable String s) {
        return s == null ? "" : s;
    }

    @NotNull
    public static String emptyIfNull(@Nullable String s) {
        return nullToEmpty(s);
    }

    @NotNull
    public static String trimToEmpty(@Nullable String s) {
        return s == null ? "" : s.trim();
    }

    @NotNull
    public static String orEmpty(@Nullable String s) {
        return nullToEmpty(s);
    }

    @NotNull
    public static String notNull(@Nullable String s) {
        return nullToEmpty(s);
    }

    // Searching

    public static boolean contains(@Nullable String s, char c) {
        return s != null && s.indexOf(c) >= 0;
    }

    public static boolean containsChar(@Nullable String s, char c) {
        return contains(s, c);
    }

    /** Whether the non-empty string consists of that character only. */
    public static boolean containsOnly(@NotNull String s, char c) {
        // allMatch is true on an empty stream, so only the isEmpty check makes "" return false.
        return !s.isEmpty() && s.chars().allMatch(ch -> ch == c);
    }

    public static boolean containsOnlyChars(@NotNull String s, @NotNull String chars) {
        // Unlike containsOnly, an empty s returns true here, because allMatch over no chars is
        // true.
        return s.chars().allMatch(ch -> chars.indexOf(ch) >= 0);
    }

    public static int count(@NotNull CharSequence s, char c) {
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == c) {
                count++;
            }
        }
        return count;
    }

    public static int commonPrefixLength(@NotNull String a, @NotNull String b) {
        // Comparison stops at the shorter length: "abc" and "abd" give 2, and "ab" and "abc" also
        // give 2.
        final int max = Math.min(a.length(), b.length());
        int i = 0;
        while (i < max && a.charAt(i) == b.charAt(i)) {
            i++;
        }
        return i;
    }

    public static int commonSuffixLength(@NotNull String a, @NotNull String b) {
        final int max = Math.min(a.length(), b.length());
        int i = 0;
        // Indexes count back from each string's own end: for "xabc" and "yabc" the loop matches at
        // i = 0..2 and stops at i = 3, giving 3.
        while (i < max && a.charAt(a.length() - 1 - i) == b.charAt(b.length() - 1 - i)) {
            i++;
        }
        return i;
    }

    public static boolean isValidEmail(@NotNull String email) {
        return EMAIL.matcher(email).matches();
    }

    // Changing

    @NotNull
    public static String replace(@NotNull String s, @NotNull String target, @NotNull String replacement) {
        // String.replace swaps every literal occurrence; target is not read as a regex.
        return s.replace(target, replacement);
    }

    /** Replaces each character that the predicate rejects by '-'. */
    @Nullable
    public static String replaceInvalid(@Nullable String s, @NotNull InvalidCharPredicate predicate) {
        if (s == null) {
            return null;
        }
        final StringBuilder builder = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            // Each char is tested on its own, so a surrogate pair means two tests; the result
            // always has the input's length.
            builder.append(predicate.isInvalid(c) ? '-' : c);
        }
        return builder.toString();
    }

    @NotNull
    public static String removeChar(@NotNull String s, char c) {
        return s.replace(String.valueOf(c), "");
    }

    /** Removes all occurrences of the character at the end. */
    @NotNull
    public static String removeTrailing(@NotNull String s, char c) {
        int end = s.length();
        // Walks back from the end while the char matches: "a//" with '/' becomes "a", and a string
        // made only of '/' becomes "".
        while (end > 0 && s.charAt(end - 1) == c) {
            end--;
        }
        return s.substring(0, end);
    }

    @NotNull
    public static String removeTrailingChar(@NotNull String s, char c) {
        return removeTrailing(s, c);
    }

    @NotNull
    public static String stripSuffix(@NotNull String s, @NotNull String suffix) {
        // Removes one occurrence only: "a.txt.txt" with ".txt" gives "a.txt", and an empty suffix
        // leaves s unchanged.
        return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
    }

    @NotNull
    public static String appendIfMissing(@NotNull String s, char c) {
        // An empty s always gets the char, so "" becomes "/" for '/'.
        return !s.isEmpty() && s.charAt(s.length() - 1) == c ? s : s + c;
    }

    @Contract("null -> null; !null -> !null")
    @Nullable
    public static String trim(@Nullable String s) {
        return s != null ? s.trim() : null;
    }

    @NotNull
    public static String trimLeading(@NotNull String s) {
        // stripLeading drops chars that Character.isWhitespace accepts, while String.trim drops
        // every char up to U+0020, so the two can differ on control chars such as U+0000.
        return s.stripLeading();
    }

    /** Removes the given characters from the start and/or the end. */
    @NotNull
    public static String trim(@NotNull String s, @NotNull String chars, boolean leading, boolean trailing) {
        int start = 0;
        int end = s.length();
        if (leading) {
            while (start < end && chars.indexOf(s.charAt(start)) >= 0) {
                start++;
            }
        }
        if (trailing) {
            // end > start keeps the trailing cut from passing the leading cut, so a string made
            // only of trim chars yields "" instead of a failing substring.
            while (end > start && chars.indexOf(s.charAt(end - 1)) >= 0) {
                end--;
            }
        }
        return s.substring(start, end);
    }

    @NotNull
    public static String strip(@NotNull String s, @NotNull String chars, boolean leading, boolean trailing) {
        return trim(s, chars, leading, trailing);
    }

    @NotNull
    public static String trimChars(@NotNull String s, @NotNull String chars, boolean leading, boolean trailing) {
        return trim(s, chars, leading, trailing);
    }

    /** Unifies the line ends to {@code \n}. */
    @Contract("null -> null; !null -> !null")
    @Nullable
    public static String normalize(@Nullable String s) {
        // "\r\n" is replaced before a lone '\r', so a Windows line end becomes one '\n', not two.
        return s != null ? s.replace("\r\n", "\n").replace('\r', '\n') : null;
    }

    /** Replaces each run of the whitespace characters by the replacement and trims the ends. */
    @NotNull
    public static String normalize(@NotNull String s, @NotNull String replacement, @NotNull String whitespace) {
        final StringBuilder builder = new StringBuilder(s.length());
        boolean inRun = false;
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            // Whitespace chars are only noted, not copied; the replacement is written once, when
            // the next non-whitespace char arrives.
            if (whitespace.indexOf(c) >= 0) {
                inRun = true;
                continue;
            }
            // The builder.length() > 0 test drops a leading run, and a run at the end is never
            // followed by a char, so trailing runs vanish too: "  a  b " with " " as whitespace
            // and "_" as replacement gives "a_b".
            if (inRun && builder.length() > 0) {
                builder.append(replacement);
            }
            inRun = false;
            builder.append(c);
        }
        return builder.toString();
    }

    /** Keeps letters, digits, '.', '-' and '_' and replaces each other character by '_'. */
    @NotNull
    public static String sanitize(@NotNull String s) {
        final StringBuilder builder = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            // c < 128 limits the result to ASCII, because Character.isLetterOrDigit also accepts
            // non-Latin letters: 'é' becomes '_', and "a b.txt" becomes "a_b.txt".
            builder.append(c < 128 && (Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_') ? c : '_');
        }
        return builder.toString();
    }

    /** Doubles '&amp;' so that a label shows it instead of taking it as mnemonic. */
    @NotNull
    public static String toDisplayText(@Nullable String s) {
        return s == null ? "" : s.replace("&", "&&");
    }

    /** Escapes backslashes, quotes and control characters with backslashes. */
    @NotNull
    public static String escape(@NotNull String s) {
        // The 8 spare chars leave room for a few two-char escapes. Unlike StringEscapes.escape,
        // other control chars are copied unchanged and quotes are always escaped.
        final StringBuilder builder = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            switch (c) {
                case '\\' -> builder.append("\\\\");
                case '"' -> builder.append("\\\"");
                case '\n' -> builder.append("\\n");
                case '\r' -> builder.append("\\r");
                case '\t' -> builder.append("\\t");
                default -> builder.append(c);
            }
        }
        return builder.toString();
    }

    /** Makes an argument of the line protocol of the programs Git starts: one line, {@code null} as empty. */
    @NotNull
    public static String escapeArg(@Nullable String s) {
        // Null becomes an empty argument instead of reaching escape, which requires a non-null
        // string.
        return s == null ? "" : escape(s);
    }

    // Length

    @NotNull
    public static String abbreviate(@NotNull String s, int maxLength) {
        return abbreviate(s, maxLength, "...");
    }

    @NotNull
    public static String abbreviate(@NotNull String s, int maxLength, @NotNull String ellipsis) {
        if (s.length() <= maxLength) {
            return s;
        }
        // The ellipsis counts toward maxLength: "abcdefgh" with 5 and "..." gives "ab...". When
        // maxLength is smaller than the ellipsis, the result is the ellipsis alone and so longer
        // than maxLength.
        return s.substring(0, Math.max(0, maxLength - ellipsis.length())) + ellipsis;
    }

    /** Shortens a long name for a message by leaving out its middle. */
    @NotNull
    public static String shorten(@NotNull String s) {
        final int max = 40;
        if (s.length() <= max) {
            return s;
        }
        // Keeps 18 chars before the "..." and 19 after, so the result is exactly 40 chars: head =
        // (40 - 3) / 2 = 18, and the tail is 40 - 3 - 18 = 19.
        final int head = (max - 3) / 2;
        return s.substring(0, head) + "..." + s.substring(s.length() - (max - 3 - head));
    }

    /** Shortens the string to the length by leaving out its middle, marked by the ellipsis. */
    @NotNull
    public static String shorten(@NotNull String s, int maxLength, @NotNull String ellipsis) {
        if (s.length() <= maxLength) {
            return s;
        }
        final int kept = Math.max(0, maxLength - ellipsis.length());
        // The head takes the extra char when kept is odd. maxLength 10 with "..." keeps 7, so head
        // is (7 + 1) / 2 = 4 and the tail is 3: "abcdefghijkl" becomes "abcd...jkl". If kept is 0,
        // only the ellipsis remains.
        final int head = (kept + 1) / 2;
        return s.substring(0, head) + ellipsis + s.substring(s.length() - (kept - head));
    }

    @NotNull
    public static String truncate(@NotNull String s, int maxLength) {
        // Once s is longer than maxLength, a negative maxLength makes substring throw.
        return s.length() <= maxLength ? s : s.substring(0, maxLength);
    }

    /** Cuts the string to the length and marks the cut with the suffix. */
    @NotNull
    public static String truncate(@Nullable String s, int maxLength, @NotNull String suffix) {
        if (s == null) {
            return "";
        }
        // Here the suffix is added on top of maxLength, unlike in abbreviate: "abcdef" with 3 and
        // "..." gives "abc...", which is 6 chars.
        return s.length() <= maxLength ? s : s.substring(0, maxLength) + suffix;
    }

    /** The text of a comment without its HTML tags and Markdown emphasis, e.g. for a one-line preview. */
    @NotNull
    public static String stripMarkup(@Nullable String s) {
        if (s == null) {
            return "";
        }
        // The steps run in order. First tags are removed, then the emphasis markers **, __, ~~ and
        // backticks, then up to three spaces plus heading '#'s or a quote '>' at each line start
        // ((?m) makes ^ match after every line break). Last, links and images keep only their
        // bracket text, e.g. "[docs](x)" becomes "docs".
        return s.replaceAll("<[^>]*>", "")
                .replaceAll("(\\*\\*|__|~~|`)", "")
                .replaceAll("(?m)^\\s{0,3}(#{1,6}|>)\\s*", "")
                .replaceAll("!?\\[([^\\]]*)]\\([^)]*\\)", "$1");
    }

    @NotNull
    public static String ensureEndsWith(@NotNull String s, char c) {
        return !s.isEmpty() && s.charAt(s.length() - 1) == c ? s : s + c;
    }

    @NotNull
    public static String asString(@Nullable String s) {
        return s == null ? "" : s;
    }

    /** The granted scopes of a token as one comma-separated text, empty when unknown. */
    @NotNull
    public static String scopes(@Nullable String scopes) {
        // Only whitespace at the ends is removed; the text between the commas is kept as it is.
        return nullToEmpty(scopes).trim();
    }

    /** The part from {@code start} to {@code end}, both limited to the string. */
    @NotNull
    public static String truncate(@NotNull String s, int start, int end) {
        // start is clamped into 0..length and end into from..length, so out-of-range or reversed
        // bounds give a shorter or empty string instead of an exception: "hello" with -2 and 99
        // gives "hello", and with 4 and 2 gives "".
        final int from = Math.min(Math.max(0, start), s.length());
        return s.substring(from, Math.max(from, Math.min(end, s.length())));
    }

    /**
     * Pads to the width with the fill character: with {@code align} 0 the text goes to the right,
     * otherwise to the left.
     */
    @NotNull
    public static String pad(@NotNull String s, int width, int align, char fill) {
        if (s.length() >= width) {
            return s;
        }
        // repeat needs a non-negative count, which the length check above ensures: "7" padded to 3
        // with '0' and align 0 gives "007".
        final String padding = String.valueOf(fill).repeat(width - s.length());
        return align == 0 ? padding + s : s + padding;
    }

    @NotNull
    public static String padLeft(@NotNull String s, int width, int align, char fill) {
        // Same as pad: align 0 puts the padding on the left, and any other value puts it on the
        // right.
        return pad(s, width, align, fill);
    }

    @NotNull
    public static String fill(@NotNull String s, int length, char fill) {
        // align 1 puts the fill after the text: "ab" filled to 4 with '.' gives "ab..".
        return pad(s, length, 1, fill);
    }

    // Splitting and joining

    /** Splits at each of the delimiter characters; empty parts are kept only when asked for. */
    @NotNull
    public static List<String> split(@NotNull String s, @NotNull String delimiters, boolean keepEmpty) {
        final List<String> parts = new ArrayList<>();
        int start = 0;
        // The loop runs one past the end so the last part is emitted at i == length. "a,,b" with
        // "," gives [a, b], or [a, , b] with keepEmpty; an empty s gives [] or, with keepEmpty,
        // [""].
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || delimiters.indexOf(s.charAt(i)) >= 0) {
                if (keepEmpty || i > start) {
                    parts.add(s.substring(start, i));
                }
                start = i + 1;
            }
        }
        return parts;
    }

    /** Splits into lines at "\n", "\r\n" or "\r". */
    @NotNull
    public static List<String> split(@NotNull String s, boolean keepEmpty) {
        // Line ends are unified first, so "\r\n" splits once instead of leaving an extra empty
        // line.
        return split(normalize(s), "\n", keepEmpty);
    }

    @NotNull
    public static String join(@NotNull Collection<String> parts, @NotNull String separator) {
        return String.join(separator, parts);
    }

    /** Joins the parts, each with the prefix in front. */
    @NotNull
    public static String join(@NotNull Collection<String> parts, @NotNull String prefix, @NotNull String separator) {
        final StringBuilder builder = new StringBuilder();
        boolean first = true;
        // The separator goes only between parts, and the prefix goes before each part: [a, b] with
        // "-" and ", " gives "-a, -b"; an empty collection gives "".
        for (String part : parts) {
            if (!first) {
                builder.append(separator);
            }
            first = false;
            builder.append(prefix).append(part);
        }
        return builder.toString();
    }

    // Encodings

    @NotNull
    public static String urlEncode(@NotNull String s) {
        // URLEncoder applies form encoding, in which a space becomes '+'.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Percent-encodes a user name or password for a URL. */
    @NotNull
    public static String escapeUrlPart(@NotNull String s) {
        // Every '+' here came from a space, because URLEncoder already turned a literal '+' into
        // %2B, so swapping '+' for %20 cannot hit one.
        return urlEncode(s).replace("+", "%20");
    }

    /** Encodes an argument for the single-instance socket, which splits its lines at spaces. */
    @NotNull
    public static String encode(@Nullable String s) {
        // Spaces end up as %20, so the encoded argument contains no space.
        return s == null ? "" : escapeUrlPart(s);
    }

    /** Decodes %XX sequences as UTF-8; other text stays as it is. */
    @NotNull
    public static String unquote(@NotNull String s) {
        // A string without '%' is returned as the same instance, with no copying.
        if (s.indexOf('%') < 0) {
            return s;
        }
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream(s.length());
        final StringBuilder builder = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            // A '%' counts as an escape only when two more chars follow and both are hex digits,
            // so "%4" at the end or "%zz" are copied literally.
            final int hi = c == '%' && i + 2 < s.length() ? Character.digit(s.charAt(i + 1), 16) : -1;
            final int lo = hi >= 0 ? Character.digit(s.charAt(i + 2), 16) : -1;
            if (lo >= 0) {
                // Decoded bytes are collected instead of appended at once, so a char encoded as
                // several %XX bytes is decoded as a whole.
                bytes.write(hi * 16 + lo);
                i += 2;
                continue;
            }
            // Pending bytes are flushed before each plain char; malformed UTF-8 turns into
            // replacement chars instead of an error.
            builder.append(bytes.toString(StandardCharsets.UTF_8));
            bytes.reset();
            builder.append(c);
        }
        // Flushes the bytes of escapes that end the string.
        builder.append(bytes.toString(StandardCharsets.UTF_8));
        return builder.toString();
    }

    @NotNull
    public static String toHex(@NotNull byte[] bytes, boolean upperCase) {
        final StringBuilder builder = new StringBuilder(bytes.length * 2);
        final String digits = upperCase ? "0123456789ABCDEF" : "0123456789abcdef";
        for (byte b : bytes) {
            // b >> 4 sign-extends negative bytes, and & 0xf keeps only the high nibble, so every
            // index stays within 0..15.
            builder.append(digits.charAt((b >> 4) & 0xf)).append(digits.charAt(b & 0xf));
        }
        return builder.toString();
    }

    @NotNull
    public static String bytesToHex(@NotNull byte[] bytes, boolean upperCase) {
        return toHex(bytes, upperCase);
    }

    /** Dumps the bytes in hex for a log, separated by spaces when asked for. */
    @NotNull
    public static String bytesToString(@NotNull byte[] bytes, boolean upperCase, boolean spaced) {
        if (!spaced) {
            return toHex(bytes, upperCase);
        }
        final StringBuilder builder = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            // Each byte goes through toHex alone, with spaces only between bytes: {10, 31} gives
            // "0a 1f".
            builder.append(toHex(new byte[]{bytes[i]}, upperCase));
        }
        return builder.toString();
    }

    @NotNull
    public static StringBuilder appendBytes(@NotNull byte[] bytes, @NotNull StringBuilder builder) {
        // Appends lowercase hex separated by spaces and returns the same builder, so calls can be
        // chained.
        return builder.append(bytesToString(bytes, false, true));
    }
}
