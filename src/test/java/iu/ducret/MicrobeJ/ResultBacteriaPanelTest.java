package iu.ducret.MicrobeJ;

import static iu.ducret.MicrobeJ.ResultGraphPanelTest.*;
import static org.junit.Assert.*;

import javax.swing.JFrame;

import org.jfree.data.xy.XYDataset;
import org.junit.Test;

/**
 * The cell panel on spots in their cells: spot i = 0..3 of strain A, B, A, B lies at normalized
 * (0.2 i, -0.5) and at orthogonal 0.5 i in a cell 2 + i long.
 */
public class ResultBacteriaPanelTest {

    @Test
    public void cellModeMenuSwitchesToTheCellChartsOnTheParentsLocation() throws Exception {
        Result spots = new Result("Spots", MJ.getIcon("spots"));
        for (int i = 0; i < 4; i++) {
            Data data = new Data();
            data.set("PARENT.location.normalized.x", 0.2 * i);
            data.set("PARENT.location.normalized.y", -0.5);
            data.set("PARENT.location.orthogonal.x", 0.5 * i);
            data.set("PARENT.location.length", 2.0 + i);
            data.set("STRAIN", i % 2 == 0 ? "A" : "B");
            spots.add(data);
        }
        // The spots are A, B, A, B, so spot 2 is the second of A and spot 3 the second of B.
        ResultBacteriaPanel panel = new ResultBacteriaPanel(spots, true);
        JFrame frame = new JFrame();
        frame.add(panel);
        frame.setSize(1000, 620);
        frame.setVisible(true);
        try {
            // The panel starts on a chart its own menu offers, and shows that one.
            assertEquals(ResultChart.GRAPH_NAME[panel.getMode()], panel.getSelectedItem());
            // Once the series is STRAIN, A is series 0 and B series 1 in each chart below.
            choose(panel, "series", "STRAIN");
            choose(panel, "mode", "Cell Plot");
            XYDataset data = update(panel).get(0).getXYPlot().getDataset();
            // Spot 2 (the second of A): x is its normalized y, y its normalized x.
            assertEquals(-0.5, data.getXValue(0, 1), 1e-9);
            // Spot 2: normalized y -0.5 on x, normalized x 0.2 * 2 = 0.4 on y.
            assertEquals(0.4, data.getYValue(0, 1), 1e-9);
            choose(panel, "mode", "Cell Size Plot");
            data = update(panel).get(0).getXYPlot().getDataset();
            // Spot 3 (the second of B): its cell's length against its orthogonal position.
            assertEquals(5, data.getXValue(1, 1), 1e-9);
            // Spot 3: length 2 + 3 = 5, orthogonal position 0.5 * 3 = 1.5.
            assertEquals(1.5, data.getYValue(1, 1), 1e-9);
        } finally {
            // The frame is disposed even when an assertion fails, so no window is left open.
            frame.dispose();
        }
    }
}
