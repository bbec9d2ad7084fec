package iu.ducret.MicrobeJ;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A thread that runs its task and tells its listeners when it starts and when it has ended, and,
 * when it was interrupted, that too. The listeners are called in the thread itself, before it
 * dies, so the interrupted flag can still be read.
 */
public class NotifyingThread extends Thread {

    /**
     * Copy-on-write, so a listener added while run loops does not disturb the loop. A listener
     * added late misses the events already sent.
     */
    private final CopyOnWriteArrayList<ThreadListener> listeners = new CopyOnWriteArrayList<ThreadListener>();

    public NotifyingThread(Runnable task) {
        super(task);
    }

    public void addListener(ThreadListener listener) {
        listeners.add(listener);
    }

    @Override
    public void run() {
        for (ThreadListener listener : listeners) {
            listener.threadStarted(this);
        }
        try {
            // In finally, so the listeners hear of the end even when the task throws.
            super.run();
        } finally {
            // isInterrupted does not clear the flag, so listeners can still read it afterwards.
            if (isInterrupted()) {
                for (ThreadListener listener : listeners) {
                    listener.threadInterrupted(this);
                }
            }
            for (ThreadListener listener : listeners) {
                listener.threadCompleted(this);
            }
        }
    }
}
