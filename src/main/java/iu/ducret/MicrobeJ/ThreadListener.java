package iu.ducret.MicrobeJ;

/**
 * Hears a NotifyingThread start and finish, from within that thread.
 */
public interface ThreadListener {

    void threadStarted(Thread thread);

    /**
     * Called when the run has ended; thread.isInterrupted() tells whether it was stopped.
     */
    void threadCompleted(Thread thread);

    /**
     * When the run was stopped, this is called before threadCompleted.
     */
    void threadInterrupted(Thread thread);
}
