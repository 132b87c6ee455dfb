/*
 * Lets the indicator bar switch a tab between its selected and unselected image.
 */
package com.zalbevo.smartlock.ui.widgets;

public interface ITabView {
    void setSelectedBitmap();
    void setUnselectedBitmap();
}
