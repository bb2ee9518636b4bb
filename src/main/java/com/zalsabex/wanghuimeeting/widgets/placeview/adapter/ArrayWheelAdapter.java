/*
 * Read-only WheelAdapter over the given list, which is stored as is, so later changes to the list
 * show up in the wheel.
 */
package com.zalsabex.wanghuimeeting.widgets.placeview.adapter;

import java.util.List;

/**
 * Wheel adapter over a list; the wheel shows each item's toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {

    private List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public T getItem(int index) {
        return items.get(index);
    }

    @Override
    public int indexOf(T t) {
        // Matches with equals and returns -1 when the item is absent.
        return items.indexOf(t);
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }
}
