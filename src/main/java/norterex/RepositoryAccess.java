package norterex;

import org.jetbrains.annotations.NotNull;

public class RepositoryAccess
{

  @NotNull
  private final String name;
  @NotNull
  private final Session context;

  public RepositoryAccess(@NotNull String name, @NotNull Session context){
    if (name == null){
      fail(0);
    }
    if (context == null){
      fail(1);
    }
    this.name = name;
    this.context = context;
  }

  @NotNull
  public String getName(){
    String name = this.name;
    if(name == null){
      fail(2);
    }
    return name;
  }

  @NotNull
  public Session getSession(){
    return this.context;
  }

  public PooledRepository getRepositoryHandle(){
    return this.context.getHandle();
  }

  public void release(){
    this.context.close();
  }

  /**
    * @noinspection ALL
    */
  private static void fail(int errorArg) {
    String errorMessage;
    switch (errorArg) {
      case 2:
        errorMessage = "@NotNull method must not return null";
        break;
      case 0:
      case 1:
      default:
        errorMessage = "Argument %s for @NotNull parameter must not be null";
    }

    Object[] args;
    switch (errorArg) {
      case 2:
        args = new Object[0];
        break;
      case 0:
      case 1:
      default:
        args = new Object[1];
    }

    switch (errorArg) {
      case 1:
        args[0] = "1";
        break;
      case 2:
        break;
      case 0:
      default:
        args[0] = "0";
    }

    String errorMessageArg = String.format(errorMessage, args);
    RuntimeException exception;
    switch (errorArg) {
      case 2:
        exception = new IllegalStateException(errorMessageArg);
        break;
      case 0:
      case 1:
      default:
        exception = new IllegalArgumentException(errorMessageArg);
    }
    throw exception;
  }
}
