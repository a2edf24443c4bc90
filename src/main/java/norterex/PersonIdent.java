/*
 * Holds the author or committer of a commit as a value, with equals and hashCode over all four
 * fields. Several getters are aliases that return the same field.
 */
package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Author or committer of a commit: name, email and the time with its time zone offset (in minutes).
 */
public final class PersonIdent {

    /**
     * Same as the constructor, with no check or normalization of name, email or offset.
     */
    @NotNull
    public static PersonIdent create(@Nullable String name, @Nullable String email, @NotNull Date when, int timeZoneOffset) {
        return new PersonIdent(name, email, when, timeZoneOffset);
    }

    @Nullable
    private final String name;
    @Nullable
    private final String email;
    @NotNull
    private final Date when;
    private final int timeZoneOffset;

    public PersonIdent(@Nullable String name, @Nullable String email, @NotNull Date when, int timeZoneOffset) {
        this.name = name;
        this.email = email;
        this.when = when;
        this.timeZoneOffset = timeZoneOffset;
    }

    @Nullable
    public String getName() {
        return name;
    }

    /**
     * Returns the raw name, the same as getName, and null if none was given.
     */
    @Nullable
    public String getDisplayName() {
        return name;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getEmailAddress() {
        return email;
    }

    @NotNull
    public Date getDate() {
        return when;
    }

    @NotNull
    public Date getWhen() {
        return when;
    }

    /**
     * getDate, getWhen and getTimestamp return the same Date field itself. A caller that modifies
     * it changes this identity and its hash code.
     */
    @NotNull
    public Date getTimestamp() {
        return when;
    }

    public int getTimeZone() {
        return timeZoneOffset;
    }

    /**
     * The offset in minutes, the same value as getTimeZone.
     */
    public int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when name, email, time and offset all match, so the same instant with another
        // offset is a different identity.
        return o instanceof PersonIdent other && Objects.equals(name, other.name) && Objects.equals(email, other.email)
                && when.equals(other.when) && timeZoneOffset == other.timeZoneOffset;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, email, when, timeZoneOffset);
    }

    @Override
    public String toString() {
        // A null name or email is printed as the word null.
        return name + " <" + email + "> " + when;
    }
}
