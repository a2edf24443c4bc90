package norterex;

public class RepositoryRef2 {
    public final RepoSettings repository;
    public final CloneUrls account;

    protected RepositoryRef2(RepoSettings repository, CloneUrls account) {
        this.repository = repository;
        this.account = account;
    }
}
