package com.brirevan.tdprinter.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A pull from the top of the list refreshes only when let go past the header's height. */
@RunWith(RobolectricTestRunner.class)
public class SuperSwipeRefreshLayoutTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private int refreshes;
    private boolean lastEnable;

    @Test
    public void pullPastTheHeaderRefreshes_aShortPullDoesNot() {
        SuperSwipeRefreshLayout layout = new SuperSwipeRefreshLayout(context);
        View list = new View(context);
        list.setClickable(true);
        layout.addView(list);
        View header = new View(context);
        header.setMinimumHeight(100);
        layout.setHeaderView(header);
        layout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {
                lastEnable = enable;
            }
        });
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        int slop = ViewConfiguration.get(context).getScaledTouchSlop();

        // the header follows at half the finger's distance: 160 px of finger shows 80 px of header
        pull(layout, 100, 100 + slop + 160);
        assertEquals(0, refreshes);
        assertEquals(false, lastEnable);

        pull(layout, 100, 100 + slop + 240);
        assertEquals(1, refreshes);
        assertTrue(lastEnable);
        assertEquals(100f, list.getTranslationY(), 0f);

        layout.setRefreshing(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, list.getTranslationY(), 0f);
    }

    private void pull(View layout, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 200, fromY, 0));
        for (float y = fromY + 10; y < toY; y += 10) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 200, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 200, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
