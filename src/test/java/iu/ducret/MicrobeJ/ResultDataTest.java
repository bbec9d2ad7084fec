/*
 * Tests ResultData and ResultBin on the twelve cells that ResultChartTest.getResult() supplies.
 * Each test builds its own ResultData from the shared model, or a ResultBin from an inline array,
 * and then checks the splits, filters, sort orders, range parsing and bin layout. Nothing is kept
 * between tests except what getResult returns.
 */
package iu.ducret.MicrobeJ;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/**
 * ResultData's splitting, filtering and sorting of the rows of ResultChartTest's Result, and
 * ResultBin's bins.
 */
public class ResultDataTest {

    /**
     * JUnit 4 creates a new instance for each test method, so this model is fetched again before
     * every test.
     */
    private final ResultModel model = ResultChartTest.getResult().getModel();

    @Test
    public void rowsAreSplitBySeriesAndGroup() {
        // LENGTH and WIDTH are the Y columns, split into series by STRAIN and into groups by DAY,
        // and series and groups come back in sorted order.
        ResultData data = new ResultData(model, new String[]{"LENGTH", "WIDTH"}, "STRAIN", "DAY");
        assertArrayEquals(new Object[]{"A", "B"}, data.series());
        assertArrayEquals(new Object[]{1, 2}, data.groups());
        // getD(column, series, group) gives the LENGTH values of strain A on day 2.
        assertArrayEquals(new double[]{7, 9, 11}, data.getD(0, "A", 2), 0);
        // Without a group, every group of the series is returned, here all six WIDTH values of
        // strain B.
        assertArrayEquals(new double[]{2, 1, 3, 2, 1, 3}, data.getD(1, "B"), 0);
        // An unknown series gives an empty array.
        assertEquals(0, data.getO(0, "C", ResultData.ALL).length);
        // getP returns the row objects themselves, so any column of a row can be read back by
        // name.
        Object[] items = data.getP("A", 1);
        assertEquals(3, items.length);
        assertEquals(5, ((Data) items[2]).get("LENGTH"));
        // Unique values sort as numbers when they are numbers.
        assertArrayEquals(new Object[]{2, "9", 10}, ResultData.getUniqueObject(new Object[]{10, "9", 10, 2}));
    }

    @Test
    public void severalHeadingsMakeOneSeriesEach() {
        // Here the ';'-separated Y list turns each heading into a series, so the STRAIN argument
        // does not set the series count.
        ResultData y = new ResultData(model, "DAY", "LENGTH;WIDTH", "", "STRAIN", "", "");
        assertEquals(2, y.seriesCount());
        // Column 0 holds X and column 1 holds Y, so for series WIDTH the Y values are the twelve
        // widths.
        assertArrayEquals(new double[]{1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3}, y.getD(1, "WIDTH"), 0);
        // The list works on the X side too, where the headings become the series and column 0
        // holds their values.
        ResultData x = new ResultData(model, "LENGTH;WIDTH", "DAY", "", "STRAIN", "", "");
        assertEquals(2, x.seriesCount());
        assertArrayEquals(new double[]{1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3}, x.getD(0, "WIDTH"), 0);
        // Each series keeps the common Y column, so the Y of series LENGTH is DAY: six rows of day
        // 1, then six of day 2.
        assertArrayEquals(new double[]{1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2}, x.getD(1, "LENGTH"), 0);
    }

    @Test
    public void filterKeepsTheRowsThatMeetTheCriterion() {
        // The fifth argument is a filter that drops every row whose LENGTH is not above 6.
        ResultData data = new ResultData(model, new String[]{"LENGTH"}, "STRAIN", "", "LENGTH>6");
        assertArrayEquals(new double[]{7, 8, 9, 10, 11, 12}, data.getD(0), 0);
        // Strain B keeps lengths 8, 10 and 12.
        assertArrayEquals(new double[]{8, 10, 12}, data.getD(0, "B"), 0);
        // An equality test on text works too, and it prunes the series list to those left.
        data = new ResultData(model, new String[]{"LENGTH"}, "STRAIN", "", "STRAIN=B");
        assertArrayEquals(new Object[]{"B"}, data.series());
        assertEquals(6, data.getD(0).length);
        // A criterion on a column the cells lack leaves no rows.
        data = new ResultData(model, new String[]{"LENGTH"}, "STRAIN", "", "SIZE>1");
        assertEquals(0, data.getD(0).length);
    }

    @Test
    public void sortingOrdersEveryColumnByOne() {
        ResultData data = new ResultData(model, new String[]{"WIDTH", "LENGTH"}, "STRAIN", "DAY");
        // getSortedO(series, column) reorders every column by the chosen one, and within equal
        // widths the lengths come out ascending, 1, 4, 7, 10.
        Object[][] sorted = data.getSortedO(ResultData.ALL, 0);
        assertArrayEquals(new double[]{1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3}, Property.toDouble(sorted[0]), 0);
        assertArrayEquals(new double[]{1, 4, 7, 10, 2, 5, 8, 11, 3, 6, 9, 12}, Property.toDouble(sorted[1]), 0);
        // With a series and a group, only strain B on day 2 is sorted: widths 1, 2, 3 pair with
        // lengths 10, 8, 12.
        sorted = data.getSortedO("B", 2, 0);
        assertArrayEquals(new double[]{10, 8, 12}, Property.toDouble(sorted[1]), 0);
        // Numbers, numeric strings included, come first in numeric order, then the other text
        // alphabetically.
        assertArrayEquals(new Object[]{9, "10", "a", "b"}, ResultData.sortArray(new Object[]{"b", "10", "a", 9}));
    }

    @Test
    public void rowsWithNoValueSortFirst() {
        Result result = new Result("Cells", MJ.getIcon("cells"));
        // Six rows with LENGTH 0 to 5, where only odd rows get a WIDTH of 6 - i, which gives 5, 3
        // and 1.
        for (int i = 0; i < 6; i++) {
            Data data = new Data();
            data.set("LENGTH", i);
            if (i % 2 == 1) {
                data.set("WIDTH", 6 - i);
            }
            result.add(data);
        }
        Object[][] sorted = new ResultData(result.getModel(), new String[]{"WIDTH", "LENGTH"}, "", "").getSortedO(ResultData.ALL, 0);
        // The three rows without a WIDTH sort first as nulls, then the widths ascend.
        assertArrayEquals(new Object[]{null, null, null, 1, 3, 5}, sorted[0]);
        // Width 1 belongs to length 5, width 3 to length 3 and width 5 to length 1.
        assertArrayEquals(new Object[]{5, 3, 1}, Arrays.copyOfRange(sorted[1], 3, 6));
    }

    @Test
    public void rangeTextGivesTheBoundsOrNaN() {
        // A leading minus is a sign, so "-5-10" splits at the second dash.
        assertArrayEquals(new double[]{-5, 10}, ResultData.getRange("-5-10"), 0);
        // A bound that is not a number, such as "min", comes back as NaN.
        assertArrayEquals(new double[]{Double.NaN, 3}, ResultData.getRange("min-3"), 0);
        assertArrayEquals(new double[]{Double.NaN, Double.NaN}, ResultData.getRange("auto"), 0);
    }

    @Test
    public void integerValuesGetOneBinAnInteger() {
        // Whole numbers with "auto" for both settings get one bin per integer from 2 to 6, which
        // is five bins of width 1.
        ResultBin bin = new ResultBin(new Object[]{2, 3, 6, 6}, "auto", "auto");
        assertTrue(bin.isInteger());
        assertEquals(5, bin.nbBin);
        assertEquals(1, bin.binSize, 0);
        // A value below the range falls into bin 0, and 6 into the last bin, 4.
        assertEquals(0, bin.getIndex(1));
        assertEquals(1, bin.getIndex(3));
        assertEquals(4, bin.getIndex(6));
        // The first legend entry is the lowest value, written without decimals.
        assertEquals("2", bin.getLegend()[0]);
    }

    @Test
    public void explicitRangeAndBinCountSetTheBinWidth() {
        ResultBin bin = new ResultBin(new Object[]{0.5, 2.5, 9.5}, "0-10", "5");
        assertEquals(5, bin.nbBin);
        // The asserted width is 11 / 5 = 2.2, not 10 / 5, for a range of 0 to 10.
        assertEquals(2.2, bin.binSize, 1e-9);
        // 2.5 / 2.2 = 1.14, so the value falls into bin 1.
        assertEquals(1, bin.getIndex(2.5));
        // 10 / 2.2 = 4.5, so the top of the range stays in the last bin.
        assertEquals(4, bin.getIndex(10));
        // getValue(2) is the lower edge of bin 2: 2 * 2.2 = 4.4.
        assertEquals(4.4, bin.getValue(2), 1e-9);
    }

    @Test
    public void decimalValuesGetBinsOfTheFreedmanDiaconisWidth() {
        Object[] values = new Object[10];
        for (int i = 0; i < values.length; i++) {
            values[i] = i + 0.5;
        }
        // 0 to 10, an IQR of 4.5: bins 2 * 4.5 / 10^(1/3) = 4.18 wide, so 11 / 4.18 gives 3.
        ResultBin bin = new ResultBin(values, "auto", "auto");
        assertEquals(3, bin.nbBin);
        // The width is then recomputed as the span of 11 divided by the 3 bins.
        assertEquals(11 / 3.0, bin.binSize, 1e-9);
    }

    @Test
    public void textValuesGetOneBinAValueInTheOrderMet() {
        // Text gets one bin for each distinct non-null value, in the order first met.
        ResultBin bin = new ResultBin(new Object[]{"b", "a", "b", null}, "auto", "auto");
        assertFalse(bin.isNumeric());
        assertEquals(2, bin.nbBin);
        assertEquals(0, bin.getIndex("b"));
        assertEquals(1, bin.getIndex("a"));
        // A value never met has no bin and gives -1.
        assertEquals(-1, bin.getIndex("c"));
        // The legend has one entry more than there are bins, and its first entry is null.
        assertArrayEquals(new String[]{null, "b", "a"}, bin.getLegend());
    }
}
