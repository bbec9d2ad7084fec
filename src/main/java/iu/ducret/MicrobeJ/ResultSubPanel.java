package iu.ducret.MicrobeJ;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.StringUtils;
import org.jfree.chart.JFreeChart;

/**
 * A view of a Result (a chart, a fit...) built from its parameters. It hands out panels to show,
 * saves itself to files, and offers its settings as an edit model: rows of name and value.
 */
public abstract class ResultSubPanel implements Serializable {

    protected Result result;
    protected Property parameters;
    protected transient ResultModel resultModel;
    /**
     * The panel last handed out, when the view keeps one.
     */
    protected transient JPanel view;
    private String name;
    private static final long serialVersionUID = 1L;

    public ResultSubPanel(Result result, Property parameters) {
        this.result = result;
        this.parameters = parameters;
        this.resultModel = result != null ? result.getModel() : null;
    }

    public abstract ResultSubPanel duplicate();

    /**
     * Rebuilds the view if it is showing; true if it was.
     */
    public boolean update() {
        if (isShowing()) {
            setDataModel();
            return true;
        }
        return false;
    }

    /**
     * Reads the data again and fills the view with it.
     */
    public abstract void setDataModel();

    public abstract JPanel getPanel(int width, int height);

    public abstract String getType();

    public abstract ArrayList<File> save(String folder, String prefix);

    public abstract String[][] getEditModel();

    public abstract void setEditModel(String[] editModel);

    public JPanel getPanel() {
        return getPanel(800, 500);
    }

    public Result getResult() {
        return result;
    }

    public Property getParameters() {
        return parameters;
    }

    public ResultModel getResultModel() {
        return resultModel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isShowing() {
        return view != null && view.isShowing();
    }

    /**
     * The file folder/prefix+name[_index].extension; index -1 leaves the index out.
     */
    public File getPath(String folder, String prefix, int index, String extension) {
        return new File(folder, prefix + name + (index >= 0 ? "_" + index : "") + "." + extension);
    }

    /**
     * The leading part, up to and with a ".", that all names share: "cell.length" and
     * "cell.width" give "cell.". Without one it is empty.
     */
    public static String getCommonAncestor(String[] names) {
        String common = StringUtils.getCommonPrefix(names);
        return common.substring(0, common.lastIndexOf('.') + 1);
    }

    /**
     * The axis label of a heading: "*none*" gives no label.
     */
    public static String getLabelAxis(String heading) {
        return heading == null || "*none*".equals(heading) ? "" : heading;
    }

    public static String toString(Object value) {
        return String.valueOf(value);
    }

    public static boolean toBoolean(String value) {
        return Property.toBoolean(value);
    }

    /**
     * The chart drawn on a width x height area, at resolution dots per inch (72 is one pixel a
     * point).
     */
    public static BufferedImage getImage(JFreeChart chart, int width, int height, int resolution) {
        double scale = resolution / 72.0;
        BufferedImage image = new BufferedImage((int) Math.round(width * scale), (int) Math.round(height * scale), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.scale(scale, scale);
        chart.draw(g, new Rectangle2D.Double(0, 0, width, height));
        g.dispose();
        return image;
    }

    public static File saveChart(File file, JFreeChart chart, int width, int height) {
        return saveChart(file, chart, width, height, 72);
    }

    public static File saveChart(File file, JFreeChart chart, int width, int height, int resolution) {
        return saveImage(file, getImage(chart, width, height, resolution));
    }

    public static File saveImage(File file, BufferedImage image) {
        try {
            ImageIO.write(image, "png", file);
        } catch (IOException ex) {
            MJ.showError("Cannot save " + file + ": " + ex.getMessage());
        }
        return file;
    }

    /**
     * Writes the table as comma separated values, headings first.
     */
    public static File saveDataModel(TableModel model, File file) {
        try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
            for (int i = -1; i < model.getRowCount(); i++) {
                StringBuilder line = new StringBuilder();
                for (int j = 0; j < model.getColumnCount(); j++) {
                    line.append(j > 0 ? "," : "").append(i < 0 ? model.getColumnName(j) : model.getValueAt(i, j));
                }
                out.println(line);
            }
        } catch (IOException ex) {
            MJ.showError("Cannot save " + file + ": " + ex.getMessage());
        }
        return file;
    }
}
