/*
 * Collects static helpers for NIO paths: parsing strings into paths, resolving and normalizing,
 * turning paths into display or slash-separated strings, and querying and changing the file
 * system. The parse and resolve variants that return null do so on an invalid path instead of
 * throwing. size, lastModified, createDirectories and delete swallow I/O errors and report failure
 * through 0 or false. Many methods are aliases of one another with identical results.
 */
package norterex;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Small utilities around {@link Path}s: conversion from and to strings and file operations that do not throw.
 */
public final class NioFiles {

    private NioFiles() {
    }

    @NotNull
    public static Path toPath(@NotNull String path) {
        return Paths.get(path);
    }

    @NotNull
    public static Path toPath(@NotNull Path path) throws IOException {
        // Makes the path absolute against the current working directory, then removes . and ..
        // segments by text alone, so symbolic links are not resolved.
        return path.toAbsolutePath().normalize();
    }

    /**
     * The path of the string, or null if the string is no valid path.
     */
    @Nullable
    public static Path parsePath(@Nullable String path) {
        if (path == null) {
            return null;
        }
        try {
            return Paths.get(path);
        } catch (InvalidPathException e) {
            return null;
        }
    }

    @Nullable
    public static Path tryGet(@Nullable String path) {
        return parsePath(path);
    }

    @Nullable
    public static Path tryGet(@Nullable String first, @NotNull String more) {
        final Path base = parsePath(first);
        // Null if either the first part or its resolution with more is invalid.
        return base != null ? resolveSafe(base, more) : null;
    }

    @NotNull
    public static Path get(@NotNull String first, @NotNull String more) {
        return Paths.get(first).resolve(more);
    }

    @NotNull
    public static Path getPath(@NotNull String first, @NotNull String more) {
        return get(first, more);
    }

    @NotNull
    public static Path path(@NotNull String base, @NotNull String relative) {
        // Joins relative as further name elements even when it is absolute; for example, base a
        // and relative /b give a/b, where get would return /b.
        return Paths.get(base, relative);
    }

    @NotNull
    public static Path resolve(@NotNull Path base, @NotNull String relative) {
        return base.resolve(relative);
    }

    @NotNull
    public static Path join(@NotNull Path base, @NotNull String relative) {
        // Normalizing after resolving collapses .. segments; for example, /repo and ../x give /x.
        return base.resolve(relative).normalize();
    }

    @NotNull
    public static Path resolveFile(@NotNull Path base, @NotNull String file) throws IOException {
        final Path path;
        try {
            path = Paths.get(file);
        } catch (InvalidPathException e) {
            // An invalid file name is reported as an IOException, so callers handle a single
            // exception type.
            throw new IOException(e.getMessage(), e);
        }
        // An absolute file is returned as it is, without normalizing; only relative ones are
        // resolved against base and normalized.
        return path.isAbsolute() ? path : base.resolve(path).normalize();
    }

    /**
     * {@code base} resolved against {@code relative}, or null if that is no valid path.
     */
    @Nullable
    public static Path resolveSafe(@NotNull Path base, @NotNull String relative) {
        try {
            return base.resolve(relative);
        } catch (InvalidPathException e) {
            return null;
        }
    }

    @NotNull
    public static Path appendSuffix(@NotNull Path path, @NotNull String suffix) {
        // Appends to the last name element in place; for example, a/b.txt with suffix .tmp gives
        // a/b.txt.tmp.
        return path.resolveSibling(path.getFileName() + suffix);
    }

    @NotNull
    public static Path normalize(@NotNull Path path) {
        return path.normalize();
    }

    @NotNull
    public static Path absolutePath(@NotNull Path path) {
        return path.toAbsolutePath().normalize();
    }

    @NotNull
    public static Path toRealPath(@NotNull Path path) throws IOException {
        return path.toRealPath();
    }

    @Nullable
    public static Path getParent(@Nullable Path path) {
        return path != null ? path.getParent() : null;
    }

    @Nullable
    public static Path getParentPath(@NotNull Path path) {
        return path.toAbsolutePath().getParent();
    }

    @NotNull
    public static String fileName(@NotNull Path path) {
        final Path name = path.getFileName();
        // A path with no name element, such as a root, yields the empty string.
        return name != null ? name.toString() : "";
    }

    @NotNull
    public static String getFileName(@NotNull Path path) {
        return fileName(path);
    }

    @NotNull
    public static String displayName(@NotNull Path path) {
        final Path name = path.getFileName();
        // Falls back to the whole path string, so a root such as / still shows something.
        return name != null ? name.toString() : path.toString();
    }

    /**
     * Prefix for a temporary file beside {@code path}, at least 3 characters long.
     */
    @NotNull
    public static String fileNamePrefix(@NotNull Path path) {
        final String name = fileName(path);
        // Names shorter than 3 characters are padded with underscores up to length 3; for example,
        // a gives a__ and the empty name gives ___.
        return name.length() >= 3 ? name : name + "___".substring(name.length());
    }

    @NotNull
    public static String pathToString(@NotNull Path path) {
        return path.toString();
    }

    @NotNull
    public static String toPathString(@NotNull Path path) {
        return path.toString();
    }

    @NotNull
    public static String getPathString(@NotNull Path path) {
        return path.toString();
    }

    @NotNull
    public static String pathString(@NotNull Path path) {
        return path.toString();
    }

    @NotNull
    public static String getAbsolutePathString(@NotNull Path path) {
        return path.toAbsolutePath().normalize().toString();
    }

    @NotNull
    public static String toSlashString(@NotNull Path path) {
        return path.toString().replace('\\', '/');
    }

    @NotNull
    public static String toDisplayString(@NotNull Path path) {
        return path.toAbsolutePath().normalize().toString();
    }

    @NotNull
    public static String displayPath(@NotNull Path path) {
        return toDisplayString(path);
    }

    @NotNull
    public static String display(@NotNull Path path) {
        return toDisplayString(path);
    }

    /**
     * Whether the file (or the link itself) exists; an error other than its absence is thrown.
     */
    public static boolean exists(@Nullable Path path) throws IOException {
        if (path == null) {
            return false;
        }
        try {
            // NOFOLLOW_LINKS reads the link's own attributes, so a dangling symbolic link still
            // counts as existing.
            Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            return true;
        } catch (NoSuchFileException e) {
            // Only absence maps to false; other errors, such as denied access, propagate to the
            // caller.
            return false;
        }
    }

    public static boolean exists(@NotNull String path) {
        try {
            // An unparsable string gives null, which the other overload reports as absent; any I/O
            // error also becomes false.
            return exists(parsePath(path));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Size in bytes, 0 if the file can't be read (like the modification time, so a missing file matches a new one).
     */
    public static long size(@NotNull Path path) {
        try {
            return Files.size(path);
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Modification time in milliseconds, 0 if the file can't be read.
     */
    public static long lastModified(@NotNull Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Creates the directory with its parents; false if that failed.
     */
    public static boolean createDirectories(@NotNull Path path) {
        try {
            Files.createDirectories(path);
            return true;
        } catch (IOException e) {
            // A failure still counts as success if a directory exists at the path afterwards; a
            // regular file at the path gives false.
            return Files.isDirectory(path);
        }
    }

    public static boolean tryCreateDirectories(@NotNull Path path) {
        return createDirectories(path);
    }

    public static boolean delete(@NotNull Path path) {
        try {
            // Returns false both when nothing was there and when deletion failed, for example for
            // a non-empty directory.
            return Files.deleteIfExists(path);
        } catch (IOException e) {
            return false;
        }
    }

    public static void deleteQuietly(@NotNull Path path) {
        delete(path);
    }

    /**
     * Whether the (lock) file is held by another process, so it can't be locked now.
     */
    public static boolean isLockedDirectory(@NotNull Path path) {
        // A missing file is reported as unlocked without opening it, since opening with WRITE
        // alone does not create the file.
        if (!Files.exists(path)) {
            return false;
        }
        try (FileChannel channel = FileChannel.open(path, StandardOpenOption.WRITE)) {
            // tryLock returns null when another process holds an overlapping lock.
            final FileLock lock = channel.tryLock();
            if (lock == null) {
                return true;
            }
            lock.release();
            return false;
        } catch (IOException e) {
            // Any failure to open or lock, such as missing permission, is treated as locked.
            return true;
        }
    }
}
