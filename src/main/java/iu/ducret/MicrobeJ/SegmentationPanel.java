/*
 * Provides the Swing panel for segmentation settings. setParameters copies Property values into
 * the widgets and getParameters writes them back, using the same keys, and both pass the rest
 * through the embedded MethodSegmentationPanel. refreshControls enables the widgets from the
 * panel's on-state and the method choice. The test button is only enabled while the image has an
 * ROI. Pressing it runs a ParameterTester on a NotifyingThread, and the listener callbacks swap
 * the button icon between its own and a stop icon. Pressing it again while that thread runs sets
 * the escape flag and interrupts the thread. The method button opens the user-defined method
 * settings in a separate frame.
 */
package iu.ducret.MicrobeJ;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class SegmentationPanel extends ParticlePanel implements ThreadListener, WindowFocusListener {

    /**
     * The thread running the current parameter test. It is null until the first test, and it lets
     * testParameters tell a start press from a stop press.
     */
    private NotifyingThread testerThread;

    /**
     * Shared method settings panel. The same instance is placed in every method frame, so its
     * values persist between openings.
     */
    private final MethodSegmentationPanel pMethods;
    private JFrame methodFrame;

    public SegmentationPanel(ParentPanel parent) {
        super(parent, false);
        // The widgets are created here. Every UI and icon call below needs them to exist first.
        initComponents();
        pMethods = new MethodSegmentationPanel(this);
        bMethod.setUI(new MicrobeJButtonUI());
        bTest.setUI(new MicrobeJButtonUI());
        FilterWidth4.setUI(new MicrobeJTextUI());
        FilterWidth5.setUI(new MicrobeJTextUI());
        cbOptimization.setUI(new MicrobeJCheckBoxUI());
        includeEdge.setUI(new MicrobeJCheckBoxUI());
        cbSegmentationMethod.setUI(new MicrobeJComboBoxUI());
        cbSegmentationMode.setUI(new MicrobeJComboBoxUI());
        // The optimization option and its label are shown only in developer mode, though their
        // value is still stored and restored.
        cbOptimization.setVisible(MJ.isDevMode());
        jLabel146.setVisible(MJ.isDevMode());
        bMethod.setIcon(MJ.getIcon("parameters_mini"));
        bTest.setIcon(MJ.getIcon("test_panel_mini"));
        // The test button starts disabled until updateTestButton finds an ROI on the image.
        setTestButtonActive(false);
    }
    
    @Override
    public void setParameters(Property param) {
        // A null argument becomes an empty Property, so every widget receives its default value.
        Property p = param == null ? new Property() : param;
        FilterWidth4.setText(p.getS("SEGMENTATION_MIN_NBPART", "1"));
        FilterWidth5.setText(p.getS("SEGMENTATION_NB_ITERATION", "2"));
        cbOptimization.setSelected(p.getB("SEGMENTATION_OPTIMIZATION", true));
        boolean auto = p.getB("SEGMENTATION_AUTO", true);
        // Index 0 is "default" (auto), index 1 is "user-defined". This must stay in step with
        // getParameters and the model order in initComponents.
        cbSegmentationMethod.setSelectedIndex(auto ? 0 : 1);
        // The index follows the model order in initComponents: 0 Advanced, 1 Fast.
        cbSegmentationMode.setSelectedIndex(p.getI("SEGMENTATION_MODE", 0));
        includeEdge.setSelected(p.getB("SEGMENTATION_EDGE", true));
        // The method panel is loaded before refreshControls runs, so it is refreshed with its new
        // values.
        pMethods.setParameters(p);
        refreshControls(p.getB("SEGMENTATION", false));
    }

    @Override
    public void close() {
        // Only the method frame needs releasing; testerThread is left untouched.
        if (methodFrame != null) methodFrame.dispose();
    }

    /**
     * Returns the parent's detection parameters with SEGMENTATION_DEBUG forced on, so a test run
     * goes in debug mode. With no parent, it returns an empty Property.
     */
    @Override
    public Property getDetectionParameters() {
        if (parent != null) {
            Property p = parent.getDetectionParameters();
            p.set("SEGMENTATION_DEBUG", true);
            return p;
        }
        return new Property();
    }
    
    /**
     * Acts as a start and stop toggle. It starts a new test only when no test thread exists or the
     * last one has ended. Otherwise it sets the escape flag and interrupts the running thread. If
     * getBacteriaTester returns null, nothing starts and the button keeps its icon.
     */
    public final void testParameters() {
        if (testerThread == null || !testerThread.isAlive()) {
            Property p = getDetectionParameters();
            ParameterTester test = Experiment.getBacteriaTester(getImage(), p, true, true, null);
            if (test != null) {
                testerThread = new NotifyingThread(test);
                // The listener is added before start so that threadStarted is not missed.
                testerThread.addListener(this);
                testerThread.setPriority(Thread.NORM_PRIORITY);
                testerThread.start();
            }
        } else {
            MJ.setEscape();
            testerThread.interrupt( );
        }
    }

    @Override
    public Property getParameters() {
        return getParameters(null);
    }

    @Override
    public Property getParameters(Property param) {
        // Both numeric fields are stored as the raw text typed, with no parsing or range check.
        // SEGMENTATION_AUTO is true only for the first method entry. The method panel then adds
        // its own keys to the same Property.
        Property p = param == null ? new Property() : param;
        p.set("SEGMENTATION_MIN_NBPART", FilterWidth4.getText());
        p.set("SEGMENTATION_AUTO", cbSegmentationMethod.getSelectedIndex() == 0);
        p.set("SEGMENTATION_NB_ITERATION", FilterWidth5.getText());
        p.set("SEGMENTATION_OPTIMIZATION", cbOptimization.isSelected());
        p.set("SEGMENTATION_MODE", cbSegmentationMode.getSelectedIndex());
        p.set("SEGMENTATION_EDGE", includeEdge.isSelected());
        pMethods.getParameters(p);
        return p;
    }

    @Override
    public final void refreshControls(boolean option, boolean segmentation) {
        super.refreshControls(option, segmentation);
        boolean on = isOn();
        // The method button follows the method choice alone, not the on-state, so it stays usable
        // for user-defined methods even while the panel is off.
        bMethod.setEnabled(cbSegmentationMethod.getSelectedIndex() == 1);
        FilterWidth4.setEnabled(on);
        cbSegmentationMode.setEnabled(on);
        includeEdge.setEnabled(on);
        cbSegmentationMethod.setEnabled(on);
        cbOptimization.setEnabled(on);
        FilterWidth5.setEnabled(on);
        // pMethods is assigned only after initComponents, and the check covers any refresh made
        // before then.
        if (pMethods != null) {
            boolean userMethod = cbSegmentationMethod.getSelectedIndex() == 1;
            pMethods.refreshControls(on, userMethod);
        }
    }

    @Override
    public void threadStarted(Thread thread) {
        MJ.loadingState(true);
        // The current icon is saved before the stop icon replaces it; threadCompleted restores it
        // from that saved copy.
        setTempIcon((ImageIcon) bTest.getIcon());
        bTest.setIcon(stopIcon);
    }

    @Override
    public void threadCompleted(Thread thread) {
        MJ.loadingState(false);
        bTest.setIcon(getTempIcon());
        // Status depends on the thread's interrupt flag. An interrupted run reports an error and
        // clears the overlay that the test may have drawn.
        if (!thread.isInterrupted()) MJ.showStatus("Done");
        else {
            MJ.showError("The Analysis was interrupted");
            if (isImageActive()) getImage().resetOverlay();
        }
    }

    @Override
    public void threadInterrupted(Thread thread) {
        
    }
    
    @Override
    public void updateImage() {
        updateTestButton();
    }
    
    /**
     * With no image the button keeps its current state. With an image, it is enabled exactly when
     * an ROI is set.
     */
    public void updateTestButton() {
        ImPlus imp = getImage();
        if (imp != null) {
            setTestButtonActive(imp.getRoi() != null);
        }
    }
    
    private void setTestButtonActive(boolean active) {
        bTest.setEnabled(active);
        // When disabled, the label shows a hint and an icon telling the user to select a particle.
        // When enabled, both are cleared.
        jLabel1.setText(active ? "" : "Select a particle (ROI) before testing");
        jLabel1.setIcon(active ? null : MJ.getIcon("setting"));
    }

    @Override
    public void windowGainedFocus(WindowEvent we) {
        updateTestButton();
    }

    @Override
    public void windowLostFocus(WindowEvent we) {
        
    }

    /**
     * Builds the widgets and their GroupLayout. Labels are 100 pixels wide, rows are 20 pixels
     * high, and rows are 2 pixels apart. Listeners forward to the handler methods at the end of
     * the class.
     */
    private void initComponents() {

        jPanel4 = new JPanel();
        jLabel124 = new JLabel();
        FilterWidth4 = new JTextField();
        FilterWidth5 = new JTextField();
        jLabel127 = new JLabel();
        jLabel128 = new JLabel();
        cbSegmentationMethod = new JComboBox<>();
        jLabel147 = new JLabel();
        jLabel148 = new JLabel();
        includeEdge = new JCheckBox();
        cbSegmentationMode = new JComboBox<>();
        bMethod = new JButton();
        jLabel146 = new JLabel();
        cbOptimization = new JCheckBox();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        bTest = new JButton();

        jPanel4.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));

        jLabel124.setFont(new Font("Tahoma", 0, 10)); // NOI18N
        jLabel124.setText("Min Part. # [n]:");

        FilterWidth4.setFont(new Font("Tahoma", 0, 10)); // NOI18N
        FilterWidth4.setHorizontalAlignment(JTextField.RIGHT);
        FilterWidth4.setText("1");
        FilterWidth4.setToolTipText("");

        FilterWidth5.setFont(new Font("Tahoma", 0, 10)); // NOI18N
        FilterWidth5.setHorizontalAlignment(JTextField.RIGHT);
        FilterWidth5.setText("1");
        FilterWidth5.setToolTipText("");

        jLabel127.setFont(new Font("Tahoma", 0, 10)); // NOI18N
        jLabel127.setText("Max Iteration  [n]:");

        jLabel128.setFont(new Font("Tahoma", 0, 10)); // NOI18N
        jLabel128.setText("Methods:");

        cbSegmentationMethod.setFont(new Font("Tahoma", 0, 10)); // NOI18N
        // Only this combo's listener does real work. Changing the method, including through
        // setSelectedIndex in setParameters, calls refreshControls so the method button and method
        // panel follow.
        cbSegmentationMethod.setModel(new DefaultComboBoxModel<>(new String[] { "default", "user-defined" }));
        cbSegmentationMethod.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cbSegmentationMethodActionPerformed(evt);
            }
        });

        jLabel147.setFont(new Font("Tahoma", 0, 10)); // NOI18N
        jLabel147.setText("Mode:");

        jLabel148.setFont(new Font("Tahoma", 0, 10)); // NOI18N
        jLabel148.setText("Include on Edges:");

        includeEdge.setMargin(new Insets(0, 0, 0, 0));
        includeEdge.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                includeEdgeActionPerformed(evt);
            }
        });

        cbSegmentationMode.setFont(new Font("Tahoma", 0, 10)); // NOI18N
        cbSegmentationMode.setModel(new DefaultComboBoxModel<>(new String[] { "Advanced", "Fast" }));
        cbSegmentationMode.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cbSegmentationModeActionPerformed(evt);
            }
        });

        bMethod.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                bMethodActionPerformed(evt);
            }
        });

        jLabel146.setFont(new Font("Tahoma", 0, 10)); // NOI18N
        jLabel146.setText("Optimization:");

        cbOptimization.setMargin(new Insets(0, 0, 0, 0));
        cbOptimization.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cbOptimizationActionPerformed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // Rows run top to bottom: method with its button, mode, minimum part count, maximum
        // iterations, edge inclusion and optimization. Text fields and combos stretch to fill the
        // width.
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jLabel146, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                        .addGap(4, 4, 4)
                        .addComponent(cbOptimization, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel4Layout.createSequentialGroup()
                            .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jPanel4Layout.createSequentialGroup()
                                    .addComponent(jLabel148, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                    .addGap(4, 4, 4)
                                    .addComponent(includeEdge, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addGroup(jPanel4Layout.createSequentialGroup()
                                    .addComponent(jLabel128, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(cbSegmentationMethod, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                            .addGap(2, 2, 2)
                            .addComponent(bMethod, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jPanel4Layout.createSequentialGroup()
                            .addComponent(jLabel147, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(cbSegmentationMode, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGroup(jPanel4Layout.createSequentialGroup()
                            .addComponent(jLabel124, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(FilterWidth4))
                        .addGroup(jPanel4Layout.createSequentialGroup()
                            .addComponent(jLabel127, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(FilterWidth5))))
                .addGap(5, 5, 5))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(cbSegmentationMethod, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel128, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(bMethod, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(cbSegmentationMode, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel147, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(FilterWidth4, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel124, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(FilterWidth5, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel127, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel148, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(includeEdge, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel146, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cbOptimization, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                .addGap(5, 5, 5))
        );

        jPanel1.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));

        jLabel1.setFont(new Font("Tahoma", 0, 9)); // NOI18N
        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1.setHorizontalTextPosition(SwingConstants.LEADING);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The hint label is right-aligned with its icon leading, so the message sits next to the
        // test button.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 184, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 18, Short.MAX_VALUE)
        );

        bTest.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                bTestActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The settings box fills the width. Below it, the hint panel stretches and the 20 pixel
        // test button sits at the right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(2, 2, 2)
                        .addComponent(bTest, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
                .addGap(5, 5, 5))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(2, 2, 2)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(bTest, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(5, 5, 5))
        );
    }

    private void cbSegmentationMethodActionPerformed(ActionEvent evt) {
        refreshControls();
    }

    private void cbOptimizationActionPerformed(ActionEvent evt) {
    }

    private void includeEdgeActionPerformed(ActionEvent evt) {
    }

    private void cbSegmentationModeActionPerformed(ActionEvent evt) {
    }

    private void bTestActionPerformed(ActionEvent evt) {
        testParameters();
    }

    private void bMethodActionPerformed(ActionEvent evt) {
        // A new frame is built only when none is showing, so repeated presses do not stack
        // windows. DISPOSE_ON_CLOSE makes a closed frame report not showing, so the next press
        // rebuilds it. Adding pMethods to the new content pane detaches it from any earlier frame,
        // as a Swing component has only one parent.
        if (methodFrame == null || !methodFrame.isShowing()) {
            methodFrame = new JFrame();
            methodFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            methodFrame.getContentPane().add(pMethods);
            methodFrame.pack();
            methodFrame.setTitle("Segmentation Methods");
            methodFrame.setResizable(false);
            methodFrame.setVisible(true);
        }
    }

    /**
     * Text field for the minimum part count.
     */
    private JTextField FilterWidth4;
    /**
     * Text field for the maximum iteration count.
     */
    private JTextField FilterWidth5;
    private JButton bMethod;
    private JButton bTest;
    private JCheckBox cbOptimization;
    private JComboBox cbSegmentationMethod;
    private JComboBox cbSegmentationMode;
    private JCheckBox includeEdge;
    /**
     * Hint label next to the test button.
     */
    private JLabel jLabel1;
    private JLabel jLabel124;
    private JLabel jLabel127;
    private JLabel jLabel128;
    private JLabel jLabel146;
    private JLabel jLabel147;
    private JLabel jLabel148;
    private JPanel jPanel1;
    private JPanel jPanel4;
}
