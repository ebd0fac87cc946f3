/*
 * Stand-in for the outside runtime's hj.lang.Future, written for this project (see README).
 */
package hj.lang;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * Result of an activity spawned with place.runAsyncWithReturn.
 */
public class Future {

    private final CompletableFuture<Object> completion;

    public Future(CompletableFuture<Object> completion) {
        this.completion = completion;
    }

    /**
     * Waits for the activity to end and returns the value it gave setAsyncReturn, or throws the
     * exception it ended with.
     */
    public Object get() throws Exception {
        try {
            return completion.get();
        } catch (ExecutionException ex) {
            Throwable cause = ex.getCause();
            throw (cause instanceof Exception) ? (Exception) cause : ex;
        }
    }
}
