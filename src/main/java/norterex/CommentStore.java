/*
 * Reads the name and email pairs of the .mailmap in the repository's working tree into an
 * unmodifiable list at load, and resolves @ mentions in comment text against it. findMentions
 * scans the text for @ tokens and asks find for each one; find compares without regard to case and
 * returns the first author in file order that fits. Without a working tree or a readable file the
 * list is empty and no mention resolves.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The people of a repository, as listed in its {@code .mailmap}, that review comments can mention with {@code @}.
 */
public final class CommentStore {
    /**
     * Group 1 is the text before the first angle bracket, cut at '<' or '#' and without trailing
     * blanks, and group 2 is the bracket's content: for "Dev One <dev@host>" they are "Dev One"
     * and "dev@host".
     */
    private static final Pattern PERSON = Pattern.compile("([^<#]*?)\\s*<([^>]+)>");
    private static final Pattern MENTION = Pattern.compile("@([\\w.@+-]+)");

    @NotNull
    private final List<CommentAuthor> authors;

    private CommentStore(@NotNull List<CommentAuthor> authors) {
        this.authors = authors;
    }

    @NotNull
    public static CommentStore load(@NotNull Repository2 repository) {
        final List<CommentAuthor> authors = new ArrayList<>();
        final Path workingTree = repository.getWorkingTree();
        final Path mailmap = workingTree != null ? workingTree.resolve(".mailmap") : null;
        if (mailmap != null && Files.isRegularFile(mailmap)) {
            try {
                for (String line : Files.readAllLines(mailmap, StandardCharsets.UTF_8)) {
                    final Matcher matcher = PERSON.matcher(line);
                    // Only the first pair of a line is taken, and comment lines and lines with an
                    // empty name part, such as a bare "<dev@host>", add nobody.
                    if (!line.startsWith("#") && matcher.find() && !matcher.group(1).isEmpty()) {
                        authors.add(new CommentAuthor(matcher.group(1), matcher.group(2)));
                    }
                }
            } catch (IOException ignored) {
                // without a readable .mailmap nobody can be mentioned
            }
        }
        return new CommentStore(Collections.unmodifiableList(authors));
    }

    /** The people mentioned in the text, by {@code @email}, {@code @name} or {@code @login} (the email's local part). */
    @NotNull
    public List<CommentAuthor> findMentions(@NotNull String text) {
        final List<CommentAuthor> result = new ArrayList<>();
        final Matcher matcher = MENTION.matcher(text);
        while (matcher.find()) {
            final CommentAuthor author = find(matcher.group(1));
            // A person mentioned twice, or by both name and email, is listed once, at the first
            // mention.
            if (author != null && !result.contains(author)) {
                result.add(author);
            }
        }
        return result;
    }

    @Nullable
    CommentAuthor find(@NotNull String mention) {
        // For an author "Dev One" with email "Dev@Host", "@devone" matches the name without
        // spaces, "@dev@host" matches the email, and "@dev" matches the local part because
        // "dev@host" starts with "dev@". An author without an email matches only by name.
        final String key = mention.toLowerCase(Locale.ROOT);
        for (CommentAuthor author : authors) {
            final String email = author.getEmail() != null ? author.getEmail().toLowerCase(Locale.ROOT) : "";
            if (key.equals(email) || key.equals(author.getName().replace(" ", "").toLowerCase(Locale.ROOT))
                    || (!email.isEmpty() && email.startsWith(key + "@"))) {
                return author;
            }
        }
        return null;
    }
}
