/*
 * Runs one filter command as a background task and exposes its standard output to the caller
 * through an in-process pipe. startFilter submits the command, with the source stream as its
 * input, and returns the reading end of the pipe. The caller reads from it, calls markSucceeded or
 * setFailure, and finally calls finish, which closes the reading end, waits for the task and
 * rethrows any error the task recorded. Volatile flags and two latches carry state between the
 * calling thread and the task.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executor;

import lombok.SneakyThrows;

class FilterPipe implements CancelToken {
    private final Path workDir;
    private final ContextRef fileName;
    private final List commandTokens;
    /**
     * Reading end of the pipe, with its buffer size taken from
     * CatFileService.internalFilterPipeSize.
     */
    private final PipedInputStream inputPipe;
    final PipedOutputStream outputPipe;
    private final Executor executor;
    private final GitClient gitRunner;
    private final CountLatch readerDone;
    final CountLatch writerDone;
    private final RefConsumer errors;

    /**
     * Checked by the drain loop in runFilterPipe to stop reading for the cache.
     */
    volatile boolean stopped;
    private volatile boolean closed;
    private volatile boolean finished;
    /**
     * Caller-side failure; in finish it either replaces or is attached to the task's error.
     */
    private volatile Throwable failure;
    final String filterName;
    private volatile boolean succeeded;

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void setEnded(boolean time) {
    }

    public FilterPipe(Path workDir,
                      ContextRef fileName,
                      List commandTokens,
                      Executor executor, GitClient gitRunner,
                      String filterName) throws IOException {
        this.commandTokens = commandTokens;
        this.workDir = workDir;
        this.fileName = fileName;
        this.inputPipe = new FilterPipeInputStream(this, CatFileService.internalFilterPipeSize);
        this.outputPipe = new PipedOutputStream(inputPipe);
        readerDone = new CountLatch(false);
        writerDone = new CountLatch(false);
        errors = new RefConsumer();
        this.executor = executor;
        this.gitRunner = gitRunner;
        this.filterName = filterName;
    }

    /**
     * The task sends the command's stdout into outputPipe and gathers stderr in memory. A non-zero
     * exit fails with the stderr text, and on success any stderr is logged at info. A recorded
     * error also closes the writing end of the pipe, and readerDone is counted down in every case,
     * so finish does not wait forever.
     */
    public InputStream startFilter(final InputStream inputStream) {
        executor.execute(() -> {
            try {
                ByteArrayOutputStream stdErr = new ByteArrayOutputStream();
                int exitCode = gitRunner.execute(
                        commandTokens,
                        workDir,
                        new ProcessRedirect(FilterPipe.this, outputPipe),
                        stdErr,
                        inputStream,
                        ExecOptions.defaults(),
                        FilterPipe.this,
                        Charsets.UTF_8
                );
                String message = stdErr.size() > 0 ? stdErr.toString(StandardCharsets.UTF_8) : "";
                if (exitCode != 0) {
                    throw new GitException("Failed to retrieve contents for " + fileName.describe(), message);
                }
                if (message.length() > 0) {
                    CatFileService.log.info(message);
                }
            } catch (GitException ex) {
                errors.record(ex);
                closeOutput(outputPipe);
            } finally {
                readerDone.countDown();
            }
        });
        return inputPipe;
    }

    public void markSucceeded() {
        succeeded = true;
    }

    public void setFailure(Throwable ex) {
        failure = ex;
    }

    @SneakyThrows
    public void finish() {
        if (!closed) {
            Streams.close((Closeable) inputPipe);
            synchronized (inputPipe) {
                inputPipe.notifyAll();
            }
            finished = true;
        }
        writerDone.countDown();
        readerDone.await();
        GitException toPropagate = errors.getFailure();
        if (toPropagate == null) {
            return;
        }
        if (toPropagate instanceof CancelledException) {
            // a cancellation is no error once the content was read successfully
            if (succeeded) {
                return;
            }
            if (failure instanceof GitException) {
                throw (GitException) failure;
            }
        }
        if (failure != null) {
            Exceptions.attach(toPropagate, failure);
        }
        throw toPropagate;
    }

    private void closeOutput(PipedOutputStream outputStream) {
        Streams.close(outputStream);
        closed = true;
    }


}
