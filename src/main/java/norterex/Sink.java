/*
 * Receives items one at a time; ListCollector keeps them in a list.
 */
package norterex;

public interface Sink {
    void consume(Object item);
}
