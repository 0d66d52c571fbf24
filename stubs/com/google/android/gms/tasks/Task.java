// Stand-in for Google Play services' finished task (the library is not served to this build).
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (exception == null) return result;
        if (type.isInstance(exception)) throw type.cast(exception);
        // Play services throw RuntimeExecutionException here; this stub throws
        // IllegalStateException.
        throw new IllegalStateException(exception);
    }
}
