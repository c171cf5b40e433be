/*
 * Callback notified when a SlidingButtonView opens or closes its menu, with that view passed in.
 */
package com.brirevan.tdprinter.common;

import com.brirevan.tdprinter.views.SlidingButtonView;

public interface SlidingButtonListener{

    void onMenuOpen(SlidingButtonView slidingButtonView);
    void onMenuClose(SlidingButtonView slidingButtonView);
}
