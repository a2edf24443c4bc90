package norterex;

public interface CredentialStore {
}
