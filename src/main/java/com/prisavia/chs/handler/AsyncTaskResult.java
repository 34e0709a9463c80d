/*
 * Carries the outcome of background work as either a result or a CustomException. hasError checks
 * only the error field, so the no-argument constructor yields no error and a null result.
 */
package com.prisavia.chs.handler;

public class AsyncTaskResult<T> {
    private CustomException error;
    private T result;

    public boolean hasError() {
        return error != null;
    }

    public T getResult() {
        return result;
    }

    public CustomException getError() {
        return error;
    }

    public AsyncTaskResult() {

    }

    public AsyncTaskResult(T result) {
        super();
        this.result = result;
    }

    public AsyncTaskResult(CustomException error) {
        super();
        this.error = error;
    }
}
