// Stand-in for the Play-services task continuation.
package tasks;

public interface SuccessCallback {
    PendingTask then(Object result) throws Exception;
}
