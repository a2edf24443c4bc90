package norterex;

public class CommentBundle {
}
