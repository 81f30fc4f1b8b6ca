/*
 * Callback whose create method receives a SwipeMenu to set up.
 */
package com.android.kstone.ui.swipemenu;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

}
