package com.allator.controller.adapter.widget;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {
    /**
     * @return the items count
     */
    int getItemsCount();

    /**
     * Returns the wheel item by index.
     * @param index the item index
     * @return the wheel item text or null
     */
    String getItem(int index);

    /**
     * @return maximum length of the item,
     * be aware that the item with longest length can be shorter than others
     */
    int getMaximumLength();
}
