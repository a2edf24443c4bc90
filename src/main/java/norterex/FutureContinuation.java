/*
 * Bridges a Kotlin coroutine to blocking Java code: the coroutine resumes this continuation, and
 * awaitResult blocks until that value or failure arrives.
 */
package norterex;

import java.util.concurrent.CompletableFuture;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

/**
 * A continuation that completes a future.
 */
public class FutureContinuation<T> implements Continuation<T> {
  private final CompletableFuture<T> future = new CompletableFuture<>();

  @Override
  public void resumeWith(@NotNull Object result) {
    // A failed resumption arrives as Result.Failure; any other object is the success value itself,
    // completed with an unchecked cast.
    if (result instanceof Result.Failure) {
      future.completeExceptionally(((Result.Failure)result).exception);
    }
    else {
      future.complete((T)result);
    }
  }

  @NotNull
  @Override
  public CoroutineContext getContext() {
    return EmptyCoroutineContext.INSTANCE;
  }

  public T awaitResult() throws InterruptedException, java.util.concurrent.ExecutionException {
    return future.get();
  }

}
