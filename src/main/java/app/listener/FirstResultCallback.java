package app.listener;

/**
 * A callback that takes only the first outcome: an S3 transfer reports a failure both as an error
 * and as a state.
 */
public abstract class FirstResultCallback implements ResultCallback {

    public boolean answered;

    @Override
    public final void onResult(boolean success, Object result) {
        if (!answered) {
            answered = true;
            handle(success, result);
        }
    }

    public abstract void handle(boolean success, Object result);
}
