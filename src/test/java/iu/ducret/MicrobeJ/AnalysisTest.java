package iu.ducret.MicrobeJ;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

/** The main window, its parameter panels, the test run and the start (needs a display). */
public class AnalysisTest {

    /** The listeners hear the start, then a stop and the end, while the stop can still be read. */
    @Test
    public void threadTellsItsListenersOfAStopBeforeItEnds() throws Exception {
        final ArrayList<String> heard = new ArrayList<String>();
        NotifyingThread thread = new NotifyingThread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().interrupt();
            }
        });
        thread.addListener(new ThreadListener() {
            @Override
            public void threadStarted(Thread t) {
                heard.add("started");
            }

            @Override
            public void threadCompleted(Thread t) {
                heard.add("completed " + t.isInterrupted());
            }

            @Override
            public void threadInterrupted(Thread t) {
                heard.add("interrupted");
            }
        });
        thread.start();
        thread.join();
        assertEquals("[started, interrupted, completed true]", heard.toString());
    }
}
