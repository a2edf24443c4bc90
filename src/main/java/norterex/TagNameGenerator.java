package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Builds a tag name that is unique for the parts it is made of, e.g. for a temporary backup tag.
 */
final class TagNameGenerator {
    @NotNull
    private final KeyBuilder key = KeyBuilder.create();

    @NotNull
    static TagNameGenerator create() {
        return new TagNameGenerator();
    }

    void add(@NotNull String part) {
        key.append(part);
    }

    void add(@NotNull ObjectId id) {
        key.append(id.name());
    }

    @NotNull
    String build() {
        return "backup-" + key.build();
    }
}
