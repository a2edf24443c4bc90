package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A side of a two-way diff; {@code COMMON} stands for both.
 */
public enum DiffSide {
    LEFT, RIGHT, COMMON;

    public static final DiffSide FROM = LEFT;
    public static final DiffSide TO = RIGHT;

    public boolean isLeft() {
        return this == LEFT;
    }

    public boolean isRight() {
        return this == RIGHT;
    }

    /** Whether text merged into this side keeps the line break of the texts; the right side is the one written back. */
    public boolean hasCustomSeparator() {
        return this == RIGHT;
    }

    @NotNull
    public DiffSide opposite() {
        return switch (this) {
            case LEFT -> RIGHT;
            case RIGHT -> LEFT;
            case COMMON -> COMMON;
        };
    }
}
