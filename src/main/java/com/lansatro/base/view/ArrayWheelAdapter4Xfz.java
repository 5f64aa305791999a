package com.lansatro.base.view;

/**
 * Serves an array to a wheel; the count always comes from the array, while the maximum length is
 * only what the caller passed, DEFAULT_LENGTH when unset.
 */
public class ArrayWheelAdapter4Xfz<T> implements WheelAdapter4Xfz {

    // items
    private T items[];
    // length
    private int length;

    public static final int DEFAULT_LENGTH = -1;

    /**
     * Constructor
     *
     * @param items   the items
     * @param length the max items length
     */
    public ArrayWheelAdapter4Xfz(T items[], int length) {
        this.items = items;
        this.length = length;
    }

    /**
     * Constructor
     *
     * @param items the items
     */
    public ArrayWheelAdapter4Xfz(T items[]) {
        this(items, DEFAULT_LENGTH);
    }

    @Override
    public String getItem(int index) {
        // Out-of-range indexes give null instead of throwing; a null element still throws on
        // toString.
        if (index >= 0 && index < items.length) {
            return items[index].toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public int getMaximumLength() {
        return length;
    }
}
