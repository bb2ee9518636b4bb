/*
 * Callback that reports whether a view is rotated and its orientation value.
 */
package com.wh2007.bean;

public interface OnRotateChangeListener {
    void OnRotateChange(boolean isRotated, int orientation);
}
