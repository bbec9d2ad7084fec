package iu.ducret.MicrobeJ;

import ij.IJ;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.ui.ExtensionFileFilter;

public class ResultChartPanel extends ChartPanel implements ActionListener {

    private final ResultChart resultChart;
    private final JFreeChart chart;
    private final boolean zoomable;

    public ResultChartPanel(ResultChart resultChart, JFreeChart chart, boolean zoomable) {
        super(chart);
        this.resultChart=resultChart;
        this.chart=chart;
        this.zoomable=zoomable;
        setResultChart();
    }
    
    /**
     * The ChartPanel arguments set a preferred size 50 below the given size, a minimum draw size
     * of 200x200 and a maximum draw size 70 below. The buffer is off, and properties, save, print,
     * zoom and tooltips are on. A width of 600 gives a preferred width of 550 and a maximum draw
     * width of 530.
     */
    public ResultChartPanel(ResultChart resultChart, JFreeChart chart, boolean zoomable, int width, int height) {
        super(chart, width-50, height-50, 200, 200, width-70, height-70,
                false, true, true, true, true, true);
        this.resultChart=resultChart;
        this.chart=chart;
        this.zoomable=zoomable;
        setResultChart();
    }
    
    /**
     * Declared final because both constructors call it; the zoom flags and the menu are applied
     * only after the fields are set.
     */
    public final void setResultChart() {
        addChartMouseListener(resultChart);
        setDomainZoomable(zoomable);
        setRangeZoomable(zoomable);
        setMenu();
    }
    
    /**
     * The Grid submenu appears only when the ResultChart holds more than one chart.
     * ZOOM_RESET_BOTH has no case in actionPerformed, so ChartPanel handles it.
     */
    public void setMenu() {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item;

        item = new JMenuItem("Copy          ", MJ.getIcon("clipboard_mini"));
        item.setActionCommand("COPY");
        item.addActionListener(this);
        menu.add(item);

        item = new JMenuItem("Save as       ", MJ.getIcon("file_mini"));
        item.setActionCommand("SAVE_AS_PNG");
        item.addActionListener(this);
        menu.add(item);
        
        if (resultChart.getChartCount() > 1) {
            JMenu grid = new JMenu("Grid");

            item = new JMenuItem("Copy      ", MJ.getIcon("clipboard_mini"));
            item.setActionCommand("COPY_ALL");
            item.addActionListener(this);
            grid.add(item);
            
            item = new JMenuItem("Save as      ", MJ.getIcon("file_mini"));
            item.setActionCommand("SAVE_ALL");
            item.addActionListener(this);
            grid.add(item);
            
            menu.add(grid);
        }
        
        menu.add(resultChart.getMenuLayout());

        menu.add(new JHeaderSeparator());
        
        item = new JMenuItem("Reset Zoom       ", MJ.getIcon("zoomReset"));
        item.setActionCommand("ZOOM_RESET_BOTH");
        item.addActionListener(this);
        menu.add(item);
        
        menu.add(new JHeaderSeparator());

        item = new JMenuItem("Properties          ", MJ.getIcon("parameters_mini"));
        item.setActionCommand("PROPERTIES");
        item.addActionListener(this);
        menu.add(item);
        
        super.setPopupMenu(menu);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if ("PROPERTIES".equals(command)) {
            resultChart.showProperties();
        } else if ("COPY".equals(command)) {
            // Exceptions from building the image or setting the clipboard are caught and
            // discarded.
            try {
                ImageTransferable it = new ImageTransferable(resultChart.getImage(chart));
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                clipboard.setContents(it, null);
            } catch (Exception ex) {
            }
        } else if ("SAVE_AS_PNG".equals(command) || "SAVE_ALL".equals(command)) {
            JFileChooser fc = new JFileChooser();
            fc.addChoosableFileFilter(new ExtensionFileFilter("PNG ImageFiles", ".png"));
            int answer = fc.showSaveDialog(IJ.getInstance());
            if (answer == JFileChooser.APPROVE_OPTION) {
                String name = fc.getSelectedFile().getPath();
                // The suffix check is case-sensitive: "plot" becomes "plot.png", and "plot.PNG"
                // becomes "plot.PNG.png".
                if (!name.endsWith(".png")) {
                    name += ".png";
                }
                // SAVE_ALL asks the ResultChart to write every chart. A single save writes only
                // this chart, using the ResultChart's width, height and resolution.
                if ("SAVE_ALL".equals(command)) {
                    resultChart.saveChartAsPNG(new File(name));
                } else {
                    ResultSubPanel.saveChart(new File(name), chart, resultChart.getWidth(), resultChart.getHeight(), resultChart.getResolution());
                }
            }
        } else if ("COPY_ALL".equals(command)) {
            try {
                ImageTransferable it = new ImageTransferable(resultChart.getGridImage());
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                clipboard.setContents(it, null);
            } catch (Exception ev) {
            }
        } else {
            super.actionPerformed(e);
        }
    }
    
    
    
     /**
     * Class to be used for copying image to clipboard
     */
    static class ImageTransferable implements Transferable {
        private final Image image;
         
        public ImageTransferable(Image image) {
            this.image = image;
        }
         
        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if (isDataFlavorSupported(flavor)) {
                return image;
            }
            throw new UnsupportedFlavorException(flavor);
        }
         
        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return flavor == DataFlavor.imageFlavor;
        }
         
        @Override
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[]{DataFlavor.imageFlavor};
        }
    }
}
