/*
 * Builds the analysis window and runs an analysis from it. The constructor asks each list for its
 * settings panel, puts the three panels in tabs and wires the Run button to run(). run() gathers
 * the settings of all three panels into an Experiment kept in a field, then runs it on a
 * NotifyingThread with this window as listener. The listener callbacks switch the loading state
 * and the Run button, and open the results only when the worker thread was not marked as
 * interrupted.
 */
package iu.ducret.MicrobeJ;

import ij.ImagePlus;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The main window: a tab of settings for the cells, one for the spots and one for the filaments
 * (searched only when switched on), each made by its list, and the Run button that analyses the
 * current image with them.
 */
public class AnalysisWindow extends JFrame implements ParentPanel, ThreadListener {

    private final ParameterPanel bacteriaPanel, maximaPanel, filamentPanel;
    private final JTabbedPane tabs = new JTabbedPane();
    private final JButton bRun = new JButton("Run");
    /**
     * Replaced on each run; the worker thread and threadCompleted read this field, not a local
     * copy.
     */
    private Experiment experiment;

    public AnalysisWindow(ListOfBacteria bacteria, ListOfMaxima maxima, ListOfFilament filaments) {
        super("Bacteria Analysis");
        bacteriaPanel = bacteria.newParameterPanel(this);
        maximaPanel = maxima.newParameterPanel(this);
        filamentPanel = filaments.newParameterPanel(this);
        tabs.addTab(bacteria.getLabel(), bacteriaPanel);
        tabs.addTab(maxima.getLabel(), maximaPanel);
        tabs.addTab(filaments.getLabel(), filamentPanel);
        bRun.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                run();
            }
        });
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(bRun, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                bacteriaPanel.close();
                maximaPanel.close();
            }
        });
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        bacteriaPanel.updateImage();
    }

    /**
     * The settings of the tab shown.
     */
    @Override
    public Property getDetectionParameters() {
        // The cast holds because each of the three tabs added in the constructor is a
        // ParameterPanel.
        return ((ParameterPanel) tabs.getSelectedComponent()).getParameters();
    }

    @Override
    public ImPlus getImage() {
        ImagePlus imp = ImPlus.getCurrentImagePlus();
        return imp != null ? new ImPlus(imp) : null;
    }

    /**
     * Analyses the current image in its own thread; the results open when it is done.
     */
    public void run() {
        ImPlus image = getImage();
        if (image == null) {
            MJ.showError("No image is open");
            return;
        }
        // When the filament panel is off, null goes in its place instead of the filament settings.
        experiment = new Experiment(image, bacteriaPanel.getParameters(), maximaPanel.getParameters(),
                filamentPanel.isOn() ? filamentPanel.getParameters() : null);
        NotifyingThread thread = new NotifyingThread(new Runnable() {
            @Override
            public void run() {
                if (!experiment.run()) {
                    // A failed analysis sets the interrupt flag on its own thread, so the
                    // isInterrupted check in threadCompleted skips the results.
                    Thread.currentThread().interrupt();
                }
            }
        });
        thread.addListener(this);
        thread.start();
    }

    @Override
    public void threadStarted(Thread thread) {
        MJ.loadingState(true);
        bRun.setEnabled(false);
    }

    @Override
    public void threadCompleted(Thread thread) {
        MJ.loadingState(false);
        bRun.setEnabled(true);
        if (!thread.isInterrupted()) {
            // The results are opened through invokeLater, so they are shown on the Swing event
            // dispatch thread.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    experiment.showResults();
                }
            });
        }
    }

    @Override
    public void threadInterrupted(Thread thread) {
        MJ.showError("The Analysis was interrupted");
    }
}
