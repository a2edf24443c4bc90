/*
 * Keeps a repository's review comments as one JSON array in a single file: every change reads the
 * whole file, edits the list in memory and rewrites the whole file. readRecords parses each object
 * with fromJson and write serializes with the two toJson methods, so both must agree on keys and
 * on numbers being Long. add derives a comment's id by hashing its content into an ObjectId
 * through the injected factory. All public methods synchronize on this instance, so
 * read-modify-write cycles through the same instance do not interleave.
 */
package norterex;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * The review comments of a repository, kept in a file of its git directory.
 */
public final class HostingExtension {
    /**
     * The file may not exist yet; it is created on the first write.
     */
    @NotNull
    private final Path file;
    /**
     * Turns hex strings into ids and returns null for a string it does not accept; ids are both
     * parsed and created through it.
     */
    @NotNull
    private final ObjectIdFactory ids;

    HostingExtension(@NotNull Path file, @NotNull ObjectIdFactory ids) {
        this.file = file;
        this.ids = ids;
    }

    @NotNull
    public synchronized List<ReviewAuthorRecord> readRecords() throws GitException {
        final List<ReviewAuthorRecord> records = new ArrayList<>();
        // A missing file, or a path that is a directory, yields an empty list rather than an
        // error.
        if (!Files.isRegularFile(file)) {
            return records;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // The top level must be an array of objects; anything else throws ClassCastException,
            // which the catch turns into a GitException. Objects that fromJson rejects are dropped
            // silently.
            for (Object o : (JSONArray) new JSONParser().parse(reader)) {
                final ReviewAuthorRecord record = fromJson((JSONObject) o);
                if (record != null) {
                    records.add(record);
                }
            }
        } catch (IOException | ParseException | ClassCastException e) {
            throw new GitException("Could not read review comments from " + file + ": " + e.getMessage());
        }
        return records;
    }

    /** Stores a new comment, or a reply when {@code parentId} is set, and returns it. */
    @NotNull
    public synchronized ReviewAuthorRecord add(@Nullable CommentLocation parentId, @NotNull PersonIdent author, @NotNull String text,
                                               @NotNull ObjectId commit, @Nullable FilePath path, @Nullable Integer line) throws GitException {
        // The id depends only on these fields, joined by newlines; an absent path or line appears
        // as "null", so identical content at the same millisecond gives the same id.
        final String content = author + "\n" + author.getDate().getTime() + "\n" + commit.name() + "\n" + path + "\n" + line + "\n" + text;
        // A new record has no last editor and starts unresolved.
        final ReviewAuthorRecord record = new ReviewAuthorRecord(new CommentLocation(createId(content)), parentId, author, null, text,
                                                                 commit.name(), path != null ? path.getPath() : null, line, false);
        // The file is read again here so that records written since any earlier read are kept when
        // the list is rewritten.
        final List<ReviewAuthorRecord> records = readRecords();
        records.add(record);
        write(records);
        return record;
    }

    public synchronized void update(@NotNull CommentLocation id, @NotNull PersonIdent editor, @NotNull String text) throws GitException {
        final List<ReviewAuthorRecord> records = readRecords();
        for (int i = 0; i < records.size(); i++) {
            final ReviewAuthorRecord r = records.get(i);
            // Every record with a matching id is replaced, keeping its author, commit, path, line
            // and resolved flag; an unknown id leaves the list as it was, and it is still
            // rewritten.
            if (r.getId().equals(id)) {
                records.set(i, new ReviewAuthorRecord(r.getId(), r.getParentId(), r.getAuthor(), editor, text, r.getCommit(),
                                                      r.getPath(), r.getLine(), r.isResolved()));
            }
        }
        write(records);
    }

    public synchronized void delete(@NotNull Collection<CommentLocation> ids) throws GitException {
        final List<ReviewAuthorRecord> records = readRecords();
        // Ids that match no record are ignored.
        records.removeIf(record -> ids.contains(record.getId()));
        write(records);
    }

    private void write(@NotNull List<ReviewAuthorRecord> records) throws GitException {
        final JSONArray array = new JSONArray();
        for (ReviewAuthorRecord record : records) {
            array.add(toJson(record));
        }
        try {
            // The parent directory may not exist before the first comment is stored.
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                array.writeJSONString(writer);
            }
        } catch (IOException e) {
            throw new GitException("Could not write review comments to " + file + ": " + e.getMessage());
        }
    }

    @NotNull
    private ObjectId createId(@NotNull String content) throws GitException {
        // SHA-1 gives 20 bytes, 40 hex characters, and SHA-256 gives 32 bytes, 64 hex characters;
        // the first digest the factory accepts as an id wins.
        for (String algorithm : new String[] {"SHA-1", "SHA-256"}) {
            try {
                final byte[] hash = MessageDigest.getInstance(algorithm).digest(content.getBytes(StandardCharsets.UTF_8));
                final ObjectId id = ids.fromStringOrNull(HexFormat.of().formatHex(hash));
                if (id != null) {
                    return id;
                }
            } catch (NoSuchAlgorithmException ignored) {
                // try the next one
            }
        }
        // Reached when neither algorithm is available or the factory accepts neither hex string.
        throw new GitException("Could not create an id for the review comment.");
    }

    @NotNull
    private static JSONObject toJson(@NotNull ReviewAuthorRecord record) {
        final JSONObject json = new JSONObject();
        json.put("id", record.getId().getName());
        if (record.getParentId() != null) {
            json.put("parent", record.getParentId().getName());
        }
        json.put("author", toJson(record.getAuthor()));
        if (record.getLastUpdate() != null) {
            json.put("lastUpdate", toJson(record.getLastUpdate()));
        }
        json.put("text", record.getText());
        json.put("commit", record.getCommit());
        // The path is written even when it is null, giving a JSON null.
        json.put("path", record.getPath());
        // The line is stored as a Long because the JSON parser reads integers back as Long, which
        // fromJson casts to.
        json.put("line", record.getLine() != null ? Long.valueOf(record.getLine()) : null);
        json.put("resolved", record.isResolved());
        return json;
    }

    @NotNull
    private static JSONObject toJson(@NotNull PersonIdent person) {
        final JSONObject json = new JSONObject();
        json.put("name", person.getName());
        json.put("email", person.getEmail());
        json.put("date", person.getDate().getTime());
        // Cast to long for the same reason: personFromJson reads the offset back as a Long.
        json.put("timeZone", (long) person.getTimeZoneOffset());
        return json;
    }

    @Nullable
    private ReviewAuthorRecord fromJson(@NotNull JSONObject json) {
        final ObjectId id = ids.fromStringOrNull((String) json.get("id"));
        final String parent = (String) json.get("parent");
        final String commit = (String) json.get("commit");
        final String text = (String) json.get("text");
        // A record without a parseable id, a commit, a text or an author object is skipped.
        if (id == null || commit == null || text == null || !(json.get("author") instanceof JSONObject author)) {
            return null;
        }
        // A parent string the factory rejects leaves the record with no parent, so it is read as a
        // top-level comment.
        final ObjectId parentId = parent != null ? ids.fromStringOrNull(parent) : null;
        // A line stored as a non-integer number throws ClassCastException here, which makes the
        // whole readRecords call fail.
        final Long line = (Long) json.get("line");
        return new ReviewAuthorRecord(new CommentLocation(id), parentId != null ? new CommentLocation(parentId) : null,
                                      personFromJson(author), json.get("lastUpdate") instanceof JSONObject update ? personFromJson(update) : null,
                                      text, commit, (String) json.get("path"), line != null ? line.intValue() : null,
                                      Boolean.TRUE.equals(json.get("resolved")));
    }

    @NotNull
    private static PersonIdent personFromJson(@NotNull JSONObject json) {
        final Long date = (Long) json.get("date");
        final Long timeZone = (Long) json.get("timeZone");
        // A missing date becomes the epoch and a missing offset becomes zero; a missing name or
        // email stays null.
        return new PersonIdent((String) json.get("name"), (String) json.get("email"), new Date(date != null ? date : 0),
                               timeZone != null ? timeZone.intValue() : 0);
    }
}
