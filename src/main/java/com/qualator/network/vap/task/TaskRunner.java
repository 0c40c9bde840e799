/*
 * Dispatches a parameter to onSuccess when status is 1 and to onFailure for every other value,
 * such as 0 or -1, after storing the message.
 */
package com.qualator.network.vap.task;

public abstract class TaskRunner<P> {
    private CharSequence message;

    protected final void execute(CharSequence message, int status, P param) {
        this.message = message;

        switch (status) {
            case 1:
                onSuccess(param);
                break;
            default:
                onFailure(param);
                break;
        }
    }

    public abstract void onSuccess(P param);

    public abstract void onFailure(P param);
}
