package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Consumes the content of a file and wants to know the name of the filter the content runs through.
 */
public interface FilterAwareConsumer<R> extends ConsumeFunction<R> {
    void setFilterName(@NotNull String filterName);
}
