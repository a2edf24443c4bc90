/*
 * Parses a license file into name/value pairs and keeps the exact text of its non-signature lines.
 * The license is judged by checking an RSA SHA-256 signature over that text against a public key
 * bundled as a class-path resource. read builds an instance from a file; check verifies the
 * signature first and only then compares ValidUntil and FreeUpdatesUntil with the current time and
 * with the build's release date. All getters read the same map, so a missing or malformed entry
 * yields null or a default instead of an error.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The content of a license file: lines {@code Name=Value} and a last line {@code Signature=...} that the vendor's
 * key has signed the other lines with. A license counts only if that signature is verified with the vendor's public
 * key which the installation ships.
 */
public final class LicenseDetails implements ProductLicense, LicenseData {
    private static final String PUBLIC_KEY_RESOURCE = "/norterex/license-public-key.der";
    private static final String SIGNATURE = "Signature";

    /**
     * Entries keep file order; a later line with the same name overwrites the earlier value.
     */
    private final Map<String, String> values;
    /**
     * Holds the non-signature lines exactly as read, untrimmed and joined by newlines. This text
     * is the input the signature is verified against, so any change to how lines are collected
     * changes verification.
     */
    private final String signedText;
    @Nullable
    private final String signature;

    private LicenseDetails(@NotNull Map<String, String> values, @NotNull String signedText, @Nullable String signature) {
        this.values = values;
        this.signedText = signedText;
        this.signature = signature;
    }

    /**
     * Reads the license file, null if there is none or it can't be read.
     */
    @Nullable
    public static LicenseDetails read(@NotNull Path file) {
        if (!Files.isRegularFile(file)) {
            return null;
        }

        final List<String> lines;
        try {
            lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LoggerFactory.getLogger("norterex.license").warn("could not read the license file", e);
            return null;
        }

        final Map<String, String> values = new LinkedHashMap<>();
        final List<String> signedLines = new ArrayList<>();
        String signature = null;
        for (String line : lines) {
            final int index = line.indexOf('=');
            // Lines without '=' or starting with it (an empty name) are skipped and are not part
            // of the signed text.
            if (index <= 0) {
                continue;
            }
            final String name = line.substring(0, index).trim();
            final String value = line.substring(index + 1).trim();
            // A Signature line is kept out of both the map and the signed text, wherever it
            // appears; if there are several, the last one wins.
            if (SIGNATURE.equals(name)) {
                signature = value;
            } else {
                values.put(name, value);
                signedLines.add(line);
            }
        }
        // There is no trailing newline: the lines "Name=A" and "Key=B" are signed as
        // "Name=A\nKey=B".
        return new LicenseDetails(values, String.join("\n", signedLines), signature);
    }

    /**
     * Checks the signature and the dates of the license against this build.
     */
    @NotNull
    public LicenseState check(@NotNull BuildInfo2 build) {
        // A failed signature outranks everything else, so a tampered file reports INVALID even
        // when its dates would pass.
        if (!isSignatureValid()) {
            return LicenseState.INVALID;
        }

        final Date validity = getValidity();
        // ValidUntil parses to the start of that day, so the license counts as expired from that
        // moment on.
        if (validity != null && new Date().after(validity)) {
            return LicenseState.EXPIRED;
        }
        // A license that is still current in time can still be too old for this build; see
        // isExpired.
        if (isExpired(build.getReleaseDate())) {
            return LicenseState.VERSION_EXPIRED;
        }
        return LicenseState.VALID;
    }

    @NotNull
    @Override
    public LicenseType getType() {
        // The Type entry is matched case-insensitively against the enum names; an absent or
        // unknown type falls back to evaluation.
        final String type = values.get("Type");
        for (LicenseType licenseType : LicenseType.values()) {
            if (licenseType.name().equalsIgnoreCase(type)) {
                return licenseType;
            }
        }
        return LicenseType.evaluation;
    }

    @NotNull
    public String getLicenseTypeName() {
        return switch (getType()) {
            case professional -> "Professional";
            case nonCommercial -> "Non-Commercial";
            case hobby -> "Hobby";
            case evaluation -> "Evaluation";
        };
    }

    public boolean getReview() {
        return Boolean.parseBoolean(values.get("Review"));
    }

    @Nullable
    public String getIdentifier() {
        return values.get("Identifier");
    }

    @Override
    public boolean isEvaluation() {
        return getType() == LicenseType.evaluation;
    }

    @Nullable
    @Override
    public String getKey() {
        return values.get("Key");
    }

    @Nullable
    @Override
    public String getName() {
        return values.get("Name");
    }

    @Override
    public int getLicenseCount() {
        try {
            // A missing entry counts as one seat, and so does text that is not a whole number.
            return Integer.parseInt(values.getOrDefault("LicenseCount", "1"));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    @Nullable
    @Override
    public String getEmail() {
        return values.get("Email");
    }

    @Nullable
    @Override
    public Date getSupportUntil() {
        return getDate("SupportUntil");
    }

    @Nullable
    @Override
    public Date getFreeUpdatesUntil() {
        return getDate("FreeUpdatesUntil");
    }

    @Nullable
    @Override
    public Date getValidity() {
        return getDate("ValidUntil");
    }

    @Nullable
    @Override
    public String getExpiry() {
        final Date validity = getValidity();
        return validity != null ? DateFormatting.format(validity, "") : null;
    }

    @Override
    public boolean isExpired(@NotNull Date releaseDate) {
        // FreeUpdatesUntil takes precedence; only without it does ValidUntil bound which releases
        // are covered. If neither date is set, no release counts as expired.
        final Date freeUpdatesUntil = getFreeUpdatesUntil();
        if (freeUpdatesUntil != null) {
            return releaseDate.after(freeUpdatesUntil);
        }
        final Date validity = getValidity();
        return validity != null && releaseDate.after(validity);
    }

    private boolean isSignatureValid() {
        if (signature == null) {
            return false;
        }

        // The key is read from the class path on every call and is not cached.
        try (InputStream in = LicenseDetails.class.getResourceAsStream(PUBLIC_KEY_RESOURCE)) {
            if (in == null) {
                LoggerFactory.getLogger("norterex.license").warn("the installation lacks the key to verify licenses");
                return false;
            }
            // The resource must hold an X.509-encoded RSA key. A bad key, a signature that is not
            // Base64 (IllegalArgumentException) or a verifier error all count as invalid instead
            // of propagating.
            final PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(in.readAllBytes()));
            final Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            verifier.update(signedText.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
            LoggerFactory.getLogger("norterex.license").warn("could not verify the license", e);
            return false;
        }
    }

    @Nullable
    private Date getDate(@NotNull String name) {
        final String value = values.get(name);
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            // A formatter is made per call because SimpleDateFormat is not thread-safe. parse
            // reads from the start of the text and ignores anything after a date; text that does
            // not start with a date gives null, as if the entry were absent.
            return new SimpleDateFormat("yyyy-MM-dd").parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
