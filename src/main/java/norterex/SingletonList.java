/*
 * Supplies a one-element list holding the given token. A null token gives a list holding one null,
 * because Stream.of with one argument keeps it and Stream.toList accepts nulls.
 */
package norterex;

import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

public class SingletonList implements ValueProvider {
    final Token item;

    public SingletonList(@Nullable final Token item) {
        super();
        this.item = item;
    }

    @Override
    public List values() {
        return Stream.of(this.item).toList();
    }
}
