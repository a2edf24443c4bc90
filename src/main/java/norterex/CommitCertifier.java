package norterex;

public class CommitCertifier {
}
