// Stand-in for ConvenientBanner's page holder (com.bigkoo.convenientbanner.holder.Holder).
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for ConvenientBanner's page holder (com.bigkoo.convenientbanner.holder.Holder): makes
 * the view of a page and fills it with that page's data.
 */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
