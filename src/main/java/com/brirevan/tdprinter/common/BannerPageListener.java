/*
 * Callback for LoopViewPager page events; it adds no methods of its own.
 */
package com.brirevan.tdprinter.common;

import com.brirevan.tdprinter.views.LoopViewPager;

public interface BannerPageListener extends LoopViewPager.PageListener {
}
