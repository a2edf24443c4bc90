package norterex;

// Where list entries write the description of their commit to.
public interface CommitSink {
}
