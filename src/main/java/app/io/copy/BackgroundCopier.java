/*
 * Copies one segment of a file on a single background thread, then runs an optional callback on
 * that same thread. The copy reads path, name, offset and length only when the queued task runs,
 * so the setters must be called before copyAsync, and calling them again before the task starts
 * changes what that task copies.
 */
package app.io.copy;

import audio.CompletionCallback;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class BackgroundCopier {
    /**
     * One worker thread, so queued copies run one at a time in call order.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private static final Logger logger = Logger.getLogger(BackgroundCopier.class.getName());
    private String path;
    private String name;
    private long length;
    private long offset;

    private void runDirect(Runnable runnable) {
        runnable.run();
    }


    public void copyAsync(final CompletionCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The end is offset plus length, so offset 100 and length 50 copy up to
                    // position 150.
                    FileSegmentCopier.copy(path, name, offset, offset + length, true, false);
                } catch (IOException e) {
                    // A failed copy is rethrown unchecked on the worker thread and the callback is
                    // not run.
                    throw new RuntimeException(e);
                }
                if (callback != null) {
                    runDirect(callback::onComplete);
                }
            }
        });
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setOffset(long offset) {
        this.offset = offset;
    }
}
