/*
 * Checked exception for failed certificate file operations; wrap turns an IOException into one.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Reading, writing or deleting a repository certificate failed.
 */
public class CertificateIoException extends Exception {
    public CertificateIoException(@NotNull String message, @NotNull Throwable cause) {
        super(message, cause);
    }

    @NotNull
    public static CertificateIoException wrap(@NotNull IOException exception) {
        // String.valueOf gives the text "null" when the IOException has no message, so the message
        // argument is never null.
        return new CertificateIoException(String.valueOf(exception.getMessage()), exception);
    }
}
