package norterex;

public interface ThrowingFunction<T> {
  T apply(T aT) throws GitException;
}
