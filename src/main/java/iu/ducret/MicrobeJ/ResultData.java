/*
 * Loads a table of values from a ResultModel in column-major form. It holds one column per
 * requested heading, followed by four more: item id, filter, series and group. When a filter
 * heading is given, rows whose filter value is false are dropped. The rows are then split by
 * series value into a map, and the sorted unique series and group values are kept. The getO, getP
 * and getD queries return one column for a series and group, narrowing by group on each call. When
 * the x or y heading lists several names separated by ";", each name becomes its own series. The
 * static helpers cover unique values, number-aware sorting, transposition, row filtering and range
 * parsing.
 */
package iu.ducret.MicrobeJ;

import ij.IJ;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ResultData {
    
    /**
     * Column positions follow the value headings. With headings {"A","B"}, rawCount is 2, so iID =
     * 2, iFilter = 3, iSerie = 4, iGroup = 5, and every row set has 6 columns.
     */
    final private int iSerie;
    final private int iGroup;
    final private int iID;
    final private int iFilter;
    final private String[] headings;
    final private int rawCount;
    /**
     * True only in the x/y/z constructor when that heading contains ";".
     */
    final private boolean multiX;
    final private boolean multiY;
    
    private boolean filterActive;
    private String idParent;
    /**
     * Every row retained after filtering, in column-major order: rawData[column][row].
     */
    private Object[][] rawData;
    private Object[] series;
    private Object[] groups;
    /**
     * Rows per series, keyed by the series value's text (null becomes "null"), each entry laid out
     * like rawData. In multi-heading mode the keys are the heading names instead.
     */
    private Map<String, Object[][]> data;
    
    public static final String ALL = "all";
    public static final int X_VALUE = 0;
    public static final int Y_VALUE = 1;
    public static final int Z_VALUE = 2;
    
    
    public ResultData(ResultModel model, String heading, String serie, String group) {
        this(model, new String[]{heading}, serie, group);
    }
        
    public ResultData(ResultModel model, String[] headings, String serie, String group) {
        this(model, headings, serie, group, null);
    }
       
    public ResultData(ResultModel model, String[] headings, String serie, String group, String filter) {
        this(model, headings, serie, group, filter, null, null);
    }

    public ResultData(ResultModel model, String[] headings, String serie, String group, String filter, String idParent, Property parameters) {
        rawCount = headings.length;
        // The copy appends four empty slots, which the lines below fill with the extra column
        // names.
        this.headings = Arrays.copyOf(headings, rawCount + 4);
        iID = rawCount;
        iFilter = rawCount + 1;
        iSerie = rawCount + 2;
        iGroup = rawCount + 3;
        multiX = false;
        multiY = false;
        this.headings[iID] = "@item";
        this.headings[iFilter] = filter != null ? filter : "";
        this.headings[iSerie] = serie;
        this.headings[iGroup] = group;
        // An empty filter name counts as no filter, so every row is kept.
        filterActive = filter != null && !filter.isEmpty();
        setModel(model, idParent);
    }
    
    public ResultData(ResultModel model, String headingX, String headingY, String headingZ, String serie, String group, String filter) {
        this(model, headingX, headingY, headingZ, serie, group, filter, null, null);
    }
    
    public ResultData(ResultModel model, String headingX, String headingY, String headingZ, String serie, String group, String filter, String idParent, Property parameters) {
        rawCount = 3;
        headings = new String[rawCount + 4];
        iID = rawCount;
        iFilter = rawCount + 1;
        iSerie = rawCount + 2;
        iGroup = rawCount + 3;
        multiX = headingX.contains(";");
        multiY = headingY.contains(";");
        headings[X_VALUE] = headingX;
        headings[Y_VALUE] = headingY;
        headings[Z_VALUE] = headingZ;
        headings[iID] = "@item";
        headings[iFilter] = filter != null ? filter : "";
        // Series come from the split heading names in multi mode, so no series column is read.
        headings[iSerie] = multiX || multiY ? "" : serie;
        headings[iGroup] = group;
        filterActive = filter != null && !filter.isEmpty();
        setModel(model, idParent);
    }
    
    public final void setResult(Result result, String idParent) {
        setModel(result.getModel(), idParent);
    }
    
    private void setModel(ResultModel model, String idParent) {
        
        this.idParent = idParent;
        
        if (model != null) {
            
            if (!multiX && !multiY) {
                
                Object[][] data1 = model.getValues(headings, this.idParent);
                // The model's result is indexed by the same positions as headings, which is why
                // iFilter, iSerie and iGroup address it directly.
                rawData = filterActive ? getActiveData(data1, iFilter) : data1;
                data = splitObjectArray(rawData, iSerie);
                
                // Both lists are sorted with compareObject, and a null value appears as the text
                // "null".
                series = getUniqueObject(rawData[iSerie]);
                groups = getUniqueObject(rawData[iGroup]);
                
            } else {
                
                // The names are split from the heading that holds several, x or y.
                String[] multi = headings[multiX ? X_VALUE : Y_VALUE].split(";");
                
                data = new HashMap();
                rawData = new Object[headings.length][];

                int i = multiX ? X_VALUE : Y_VALUE;

                for (String m : multi) {
                    if (!m.isEmpty()) {

                        // Each name gets a private copy of the headings with only its own x or y
                        // slot replaced and the series column blanked.
                        String[] headings2 = Arrays.copyOf(headings, headings.length);

                        headings2[i] = m;
                        headings2[iSerie] = "";

                        Object[][] data1 = model.getValues(headings2, this.idParent);
                        
                        Object[][] data2 = filterActive ? getActiveData(data1, iFilter) : data1;
                        
                        data.put(m, data2);

                        for (int j = 0; j < headings.length; j++) {
                            // rawData starts with null columns; concatenate turns the first null
                            // into a copy of the new rows, so rawData ends up as every name's rows
                            // one after another.
                            rawData[j] = concatenate(rawData[j], data2[j]);
                        }
                    }
                }
                
                // Taken from a HashMap, so the series order follows the map's iteration, not the
                // order in the heading.
                series = data.keySet().toArray(new String[0]);
                groups = getUniqueObject(rawData[iGroup]);
            }
        } else {
            // With no model, every column is empty, so the split map is empty and there are no
            // series or groups.
            rawData = new Object[headings.length][0];
            data = splitObjectArray(rawData, iSerie);
            series = new Object[0];
            groups = new Object[0];
        }
    }
    
    /**
     * Writes one line per row to the ImageJ log: the row index, then each column separated by a
     * tab.
     */
    public void log(Object[][] data) {

        int nData = data.length > 0 ? data[0].length : 0;
        
        StringBuilder line = new StringBuilder();
        
        for (int i = 0; i < nData; i++) {
            line.setLength(0);
            line.append(Integer.toString(i));
            for (int j = 0; j < data.length; j++) {
                line.append("\t ");
                line.append(data[j][i]);
            }
            IJ.log(line.toString());
        }
    }
    
    public String getSeriesHeading() {
        return headings[iSerie];
    }
    
    public String getSeriesHeading(Object serie) {
        String seriesHeading = "";
        
        // With zero or one series the column name is used. Boolean series read as the name or "not
        // " plus the name. Other values use their own text, and the text "null" becomes empty.
        if (series.length <= 1) {
            seriesHeading = headings[iSerie];
        } else if (serie instanceof Boolean) {
            seriesHeading = ((Boolean) serie).booleanValue() ? headings[iSerie] : "not " + headings[iSerie];
        } else {
            seriesHeading = serie.toString();
        }
        return "null".equals(seriesHeading) ? "" : seriesHeading;
    }
    
    public String getLabelHeading(Object group) {
        String groupHeading = group != null ? Property.toString(group) : "";
        return "null".equals(groupHeading) ? "" : groupHeading;
    }
    
    public int seriesCount() {
        return series().length;
    }
    
    public Object[] series() {
        return series(null);
    }
    
    public Object[] series(String[] series) {
        return series != null ? series : this.series;
    }
    
    public String[] getSeriesLabels() {
        return Property.toString(series);
    }
    
    public int groupsCount() {
        return groups().length;
    }
    
    public Object[] groups() {
        return groups(null);
    }
    
    public Object[] groups(String[] groups) {
        return groups != null ? groups : this.groups;
    }
    
    public String getGroupsHeading() {
        return headings[iGroup];
    }
    
    public String[] getGroupsLabels() {
        return Property.toString(groups);
    }
        
    public Object[] getO(int index) {
        return getO(index, ALL, ALL);
    }
    
    public Object[] getO(int index, Object serie) {
        return getO(index, serie, ALL);
    }
    
    /**
     * Returns the whole column when no series is given and the series count is not one, or when
     * both series and group are ALL. Otherwise it picks rawData (one series or ALL) or that
     * series' map entry, using empty columns for an unknown series. It then keeps only the rows
     * whose group equals group, unless there is at most one group or group is ALL. For example,
     * series "WT" with group 2 returns the WT rows whose group column is 2. An index outside the
     * columns gives an empty array.
     */
    public Object[] getO(int index, Object serie, Object group) {
        if (index >= 0 && index < headings.length) {
            if ((series.length != 1 && serie == null) || (all(serie) && all(group))) {
                return rawData[index];
            }
            
            Object[][] data2 = (series.length == 1 || all(serie)) ? rawData : data.containsKey(toString(serie)) ? data.get(toString(serie)) : new Object[headings.length][0];

            if (groups.length <= 1 || all(group)) {
                return data2[index];
            }
            return getSubData(group, data2[iGroup], data2[index]);
        }
        return new Object[0];
    }
    
    public int getCount(int index, Object serie, Object group) {
        return getO(index, serie, group).length;
    }
    
    /**
     * The P methods return the item-id column, which is stored just after the value columns.
     */
    public Object[] getP() {
        return getO(iID, ALL, ALL);
    }
    
    public Object[] getP(Object serie) {
        return getO(iID, serie, ALL);
    }
    
    public Object[] getP(Object serie, Object group) {
        return getO(iID, serie, group);
    }
    
    public int getPIndex() {
        return iID;
    }
    
    /**
     * Gathers only the value columns, without the id, filter, series and group columns.
     */
    public Object[][] getO(Object serie) {
        Object[][] data2 = new Object[rawCount][0];
        for (int i = 0; i < rawCount; i++) {
            data2[i] = getO(i, serie);
        }
        return data2;
    }
    
    public Object[][] getO(Object serie, Object group) {
        Object[][] data2 = new Object[rawCount][0];
        for (int i = 0; i < rawCount; i++) {
            data2[i] = getO(i, serie, group);
        }
        return data2;
    }
    
    public Object[][] getSortedO(Object serie, int sort) {
        return getSortedArrayCol(getO(serie), sort);
    }
    
    public Object[][] getSortedO(Object serie, Object group, int sort) {
        return getSortedArrayCol(getO(serie, group), sort);
    }
    
    public double[] getD(int index) {
        return Property.toDouble(getO(index));
    }
    
    public double[] getD(int index, Object serie) {
        return Property.toDouble(getO(index, serie));
    }
    
    public double[] getD(int index, Object serie, Object group) {
        return Property.toDouble(getO(index, serie, group));
    }
    
    public double[][] getD(Object serie) {
        return Property.toDouble(getO(serie));
    }
    
    public static String toString(Object o) {
        return toObject(o).toString();
    }
    
    public static Object toObject(Object o) {
        return o != null ? o : "null";
    }
    
    /**
     * Groups rows by the text of column field. For each row not yet taken, it scans forward and
     * collects every later row with the same text into a full-size buffer, then trims the buffer
     * to the count found. The result is a TreeMap, so keys are in string order ("10" before "9").
     * Empty input or an out-of-range field gives an empty map.
     */
    public static Map<String, Object[][]> splitObjectArray(Object[][] data, int field) {

        Map<String, Object[][]> map = new HashMap();
        
        if (data.length > 0 && field >= 0 && field < data.length) {
            
            // Row count is read from the first column; every column must have at least that many
            // entries.
            int nItems = data[0].length;                
            int nData = data.length;
            boolean[] items = new boolean[nItems];
            Arrays.fill(items, true);

            for (int i = 0; i < nItems; i++) {
                if (items[i]) {
                    String serie = toString(data[field][i]);
                    Object[][] data2 = new Object[nData][nItems];
                    int nData2 = 0;
                    for (int j = i; j < nItems; j++) {
                        String serie2 = toString(data[field][j]);
                        if (items[j] && serie.equals(serie2)) {
                            for (int k = 0; k < nData; k++) {
                                data2[k][nData2] = data[k][j];
                            }
                            nData2++;
                            items[j] = false;
                        }
                    }
                    if (nData2 > 0) {
                        for (int j = 0; j < nData; j++) {
                            data2[j] = Arrays.copyOf(data2[j], nData2);
                        }
                        map.put(serie, data2);
                    }
                }
            }
        }
        return new TreeMap<>(map);
    }
    
    public static Object[] getUniqueObject(Object[] data) {
        return getUniqueObject(data, null);
    }
    
    public static Object[] getUniqueObject(Object[] data, Object[] filter) {
        return getUniqueObject(data, filter, true, true, true);
    }
    
    /**
     * Nulls are first replaced by the text "null", so they are kept or dropped as that text. The
     * filter applies only when its length equals data's, and then a row is kept when its filter
     * value is true. Duplicates are found with equals through a linear search. The result is
     * sorted with compareObject unless sort is false.
     */
    public static Object[] getUniqueObject(Object[] data, Object[] filter, boolean keepNull, boolean keepNaN, boolean sort) {
        ArrayList<Object> list = new ArrayList();
        
        if (data != null) {
            boolean activeFilter = filter != null && filter.length == data.length;
            for (int i = 0; i < data.length; i++) {
                Object obj = toObject(data[i]);
                if ((!activeFilter || Property.toBoolean(filter[i])) && !list.contains(obj)) {
                    if (keepNull || (!keepNull && !"null".equals(obj.toString()))) {
                        list.add(obj);
                    }
                }
            }
        }
        return sort ? sortArray(list.toArray(new Object[0])) : list.toArray(new Object[0]);
    }
    
    /**
     * Inclusive range: min 3 and max 5 give 3, 4, 5. When max is min - 1 the array is empty.
     */
    public static Object[] getContinuousObject(int min, int max) {
        Integer[] range = new Integer[max - min + 1];
        for (int i = 0; i < range.length; i++) {
            range[i] = new Integer(min + i);
        }
        return range;
    }

    /**
     * Sorts the given array in place and returns the same array.
     */
    public static Object[] sortArray(Object[] data) {
        Arrays.sort(data, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareObject(o1, o2);
            }
        });
        return data;
    }
    
    /**
     * Sorts the rows in place by their element at index. A null or empty row compares equal to any
     * other.
     */
    public static Object[][] getSortedArrayRow(Object[][] data, final int index) {
        Arrays.sort(data, new Comparator<Object[]>() {
            @Override
            public int compare(final Object[] entry1, final Object[] entry2) {
                return entry1 != null && entry1.length > 0 && entry2 != null && entry2.length > 0 ? compareObject(entry1[index], entry2[index]) : 0;
            }
        });
        return data;
    }
    
    public static Object[][] getSortedArrayCol(Object[][] data, int index) {
        // Columns with no row are kept as they are; transposed there and back they would be lost.
        if (data.length > 0 && data[0].length == 0) {
            return data;
        }
        // Transposes so that each item becomes a row, sorts those rows by column index, and
        // transposes back. Every column is reordered with the same row permutation.
        return reverseDimension(getSortedArrayRow(reverseDimension(data), index));
    }
    
    /**
     * Sizes the result from the first row, so no row may be longer than the first. An array with
     * no rows is returned unchanged.
     */
    public static Object[][] reverseDimension(Object[][] array) {
        if (array.length > 0) {
            Object[][] reversed = new Object[array[0].length][array.length];
            for (int i = 0; i < array.length; i++) {
                for (int j = 0; j < array[i].length; j++) {
                    reversed[j][i] = array[i][j];
                }
            }
            return reversed;
        }
        return array;
    }
    
    public static int compareObject(Object o1, Object o2) {
        // Null sorts before any value and equals null. Values that are both numeric compare as
        // numbers, so "10" sorts after "9"; anything else compares as text.
        if (o1 == null || o2 == null) {
            return o1 == o2 ? 0 : o1 == null ? -1 : 1;
        } else if (Property.isNumeric(o1.toString()) && Property.isNumeric(o2.toString())) {
            return new Double(Property.toDouble(o1)).compareTo(new Double(Property.toDouble(o2)));
        } else {
            return o1.toString().compareTo(o2.toString());
        }
    }
    
    public static boolean containsAlphaNumericValues(Object[] data) {
        for (Object d : data) {
            if (!Property.isNumeric(d.toString())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Copies the rows whose filter column is true under Property.toBoolean into the front of each
     * column, then trims each column to the number kept, k. The column count is unchanged.
     */
    public static Object[][] getActiveData(Object[][] data, int iFilter) {
        
        int nData = data.length > 0 ? data[0].length : 0;
        
        Object[][] data2 = new Object[data.length][nData];
        
        int k = 0;
        
        for (int i = 0; i < nData; i++) {
            if (Property.toBoolean(data[iFilter][i])) {
                for (int j = 0; j < data.length; j++) {
                    data2[j][k] = data[j][i];
                }
                k++;
            }
        }
        for (int j = 0; j < data.length; j++) {
            data2[j] = Arrays.copyOf(data2[j], k);
        }
        return data2;
    }
    
    /**
     * A null filter keeps every element; otherwise the filter must be at least as long as data. A
     * null data array gives an empty array.
     */
    public static Object[] getActiveData(Object[] data, boolean[] filter) {
        if (data != null) {
            Object[] data2 = new Object[data.length];
            int j = 0;
            for (int i = 0; i < data2.length; i++) {
                if (filter == null || filter[i]) {
                    data2[j] = data[i];
                    j++;
                }
            }
            return Arrays.copyOf(data2, j);
        }
        return new Object[0];
    }
    
    public static Object[] getSubData(Object subdata, Object[] data) {
        return getSubData(subdata, data, null);
    }
        
    public static Object[] getSubData(Object subdata, Object[] data, Object[] data2) {
        return getSubData(subdata, data, data2, null);
    }
    
    /**
     * Compares through toObject, so a null subdata matches both null and the text "null" in data.
     * At each match it takes data2's element when data2 is given, otherwise data's own element,
     * and trims the result to the number of matches.
     */
    public static Object[] getSubData(Object subdata, Object[] data, Object[] data2, boolean[] filter) {
        if (data != null) {
            Object[] data3 = new Object[data.length];
            int j = 0;
            for (int i = 0; i < data3.length; i++) {
                if (toObject(data[i]).equals(toObject(subdata))) {
                    if (filter == null || filter[i]) {
                        data3[j] = data2 != null ? data2[i] : data[i];
                        j++;
                    }
                }
            }
            return Arrays.copyOf(data3, j);
        }
        return new Object[0];
    }
        
    /**
     * Row 0 holds the values of data2 (or data) where data matches subdata, and row 1 holds the id
     * at the same position from data3 (or null). Both rows are trimmed to the match count. A null
     * data array gives an array with no rows.
     */
    public static Object[][] getSubDataObject(Object subdata, Object[] data, Object[] data2, Object[] data3) {
        if (data != null) {
            Object[][] data4 = new Object[2][data.length];
            int j = 0;
            for (int i = 0; i < data4[0].length; i++) {
                if (toObject(data[i]).equals(toObject(subdata))) {
                    data4[0][j] = data2 != null ? data2[i] : data[i];
                    data4[1][j] = data3 != null ? data3[i] : null;
                    j++;
                }
            }
            data4[0] = Arrays.copyOf(data4[0], j);
            data4[1] = Arrays.copyOf(data4[1], j);
            return data4;
        } else {
            return new Object[0][0];
        }
    }
    
    /**
     * Unlike getSubData, there is no "null" text conversion: a null obj counts only real nulls,
     * and the text "null" counts only that text.
     */
    public static int getObjectCount(Object obj, Object[] data) {
        int count = 0;
        if (data != null) {
            for (Object d : data) {
                if ((obj != null && obj.equals(d)) || (obj == null && d == null)) {
                    count++;
                }
            }
        }
        return count;
    }
    
    /**
     * Only a String equal to "all" counts; any other type of object never means all.
     */
    public boolean all(Object o) {
        return o instanceof String && ALL.equals(o);
    }
    
    /**
     * A null or non-numeric bin text gives defaultBin.
     */
    public static int getBin(String bin, int defaultBin) {
        return bin != null && Property.isNumeric(bin) ? Integer.parseInt(bin) : defaultBin;
    }
    
    /**
     * "auto" leaves both bounds NaN. Otherwise the text is split as low-high, where "min" or "max"
     * gives NaN and a missing part gives NaN: "3" gives [3, NaN]. A leading "-" negates only the
     * lower bound: "-5-10" becomes "5-10", which gives [-5, 10].
     */
    public static double[] getRange(String frequencyRange) {
        double[] range = new double[2];
        boolean inverse = false;
        Arrays.fill(range, Double.NaN);
        if (!frequencyRange.equals("auto")) {
            if (frequencyRange.startsWith("-")) {
                frequencyRange = frequencyRange.substring(1);
                inverse = true;
            }
            range[0] = frequencyRange.length() > 0 ? frequencyRange.split("-")[0].equals("min") ? Double.NaN : Double.parseDouble(frequencyRange.split("-")[0]) : Double.NaN;
            range[0] = inverse ? -range[0] : range[0];
            range[1] = frequencyRange.contains("-") ? frequencyRange.split("-")[1].equals("max") ? Double.NaN : Double.parseDouble(frequencyRange.split("-")[1]) : Double.NaN;
        }
        return range;
    }
    
    /**
     * A null first array yields a copy of the second, and two nulls yield an empty array.
     * Otherwise the result is array0's elements followed by array1's.
     */
    public Object[] concatenate(Object[] array0, Object[] array1) {
        if (array0 != null) {
            int N = array0.length;
            int M = array1.length;
            Object[] concat = new Object[N + M];
            System.arraycopy(array0, 0, concat, 0, N);
            System.arraycopy(array1, 0, concat, N, M);
            return concat;
        } else if (array1 != null) {
            return Arrays.copyOf(array1, array1.length);
        } else {
            return new Object[0];
        }
    }
}
