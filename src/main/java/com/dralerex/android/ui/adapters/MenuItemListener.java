package com.dralerex.android.ui.adapters;

import android.view.MenuItem;

/**
 * Simple listener for menus.
 */
public interface MenuItemListener {

    /**
     * position is the row whose overflow was tapped, id that row's item id; menuItemId equals
     * item.getItemId().
     */
    public void onItemMenuClick(MenuItem item, int position, long id, int menuItemId);

}
