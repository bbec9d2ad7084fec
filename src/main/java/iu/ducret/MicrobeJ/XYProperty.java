package iu.ducret.MicrobeJ;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The objects behind the items of an XY chart: for each series, one array of objects per item,
 * in item order, so that a clicked item (series, item) gives back its objects.
 */
public class XYProperty {

    private final ArrayList<ArrayList<Object[]>> items;

    public XYProperty(int seriesCount) {
        // The series count is fixed here; a series index outside it makes addObject and setObject
        // throw IndexOutOfBoundsException.
        items = new ArrayList<ArrayList<Object[]>>();
        for (int i = 0; i < seriesCount; i++) {
            items.add(new ArrayList<Object[]>());
        }
    }

    /**
     * Appends an item holding the single object o to the series.
     */
    public void addObject(int series, Object o) {
        items.get(series).add(new Object[]{o});
    }

    /**
     * Sets the objects of item index of the series, padding the series with empty items.
     */
    public void setObject(int series, int index, Object[] objects) {
        ArrayList<Object[]> list = items.get(series);
        // Pads so that index exists. Setting item 5 of a two-item series first adds items 2 to 5
        // as empty arrays.
        while (list.size() <= index) {
            list.add(new Object[0]);
        }
        // Keeps a copy, so later changes to the caller's array do not reach the stored item. A
        // null array throws.
        list.set(index, Arrays.copyOf(objects, objects.length));
    }

    /**
     * The objects of one item; an unknown series or item gives an empty array.
     */
    public Object[] getObjects(int series, int index) {
        if (series >= 0 && series < items.size() && index >= 0 && index < items.get(series).size()) {
            // Returns the stored array itself, not a copy.
            return items.get(series).get(index);
        }
        return new Object[0];
    }

    /**
     * The objects of every item of the series, in item order.
     */
    public Object[] getObjects(int series) {
        ArrayList<Object> objects = new ArrayList<Object>();
        if (series >= 0 && series < items.size()) {
            for (Object[] item : items.get(series)) {
                // Flattens the items; padded empty items add nothing.
                objects.addAll(Arrays.asList(item));
            }
        }
        return objects.toArray();
    }
}
