/*
 * Appends extra text to a builder; ChangeSet.writeTo calls it after one newline.
 */
package norterex;

interface PayloadWriter {

    void writeTo(TextBuilder sb);
}
