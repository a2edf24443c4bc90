package norterex;

/**
 * The store of accepted server certificate fingerprints, as the hosting provider settings keep it.
 */
public interface ServerFingerprints extends TrustStore {
}
