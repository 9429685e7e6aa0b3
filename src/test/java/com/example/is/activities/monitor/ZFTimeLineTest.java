package com.example.is.activities.monitor;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.monitor.ui.customView.ZFTimeLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The playback time line: a drag moves the centre time by the pixels over the scale (64 dp per 10 minutes). */
@RunWith(RobolectricTestRunner.class)
public class ZFTimeLineTest {

    private static final long TEN_MINUTES = 10 * 60 * 1000L;

    @Test
    public void dragMapsPixelsToTimeAndReportsOnRelease() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        ZFTimeLine line = new ZFTimeLine(RuntimeEnvironment.getApplication());
        parent.addView(line);
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        List<String> calls = new ArrayList<>();
        long[] picked = new long[1];
        line.setListener(new ZFTimeLine.OnTimeLineListener() {
            @Override
            public void onStartTouch() {
                calls.add("start");
            }

            @Override
            public void didMoveToDate(long date) {
                calls.add("moved");
                picked[0] = date;
            }

            @Override
            public void onDateChange(long date) {
                calls.add("change");
            }
        });
        long noon = 1_700_000_000_000L;
        line.moveTodate(noon);

        // a finger moving right by 64 dp (past the touch slop) goes back ten minutes
        touch(line, MotionEvent.ACTION_DOWN, 100);
        touch(line, MotionEvent.ACTION_MOVE, 100 + 30 * density);
        long afterSlop = line.getCurrentInterval();
        touch(line, MotionEvent.ACTION_MOVE, 100 + 30 * density + 64 * density);
        assertEquals(afterSlop - TEN_MINUTES, line.getCurrentInterval(), 1);
        // while the finger is down, the player's position updates don't move the line
        line.moveTodate(noon);
        assertEquals(afterSlop - TEN_MINUTES, line.getCurrentInterval(), 1);
        touch(line, MotionEvent.ACTION_UP, 100 + 94 * density);
        assertEquals(line.getCurrentInterval(), picked[0]);
        assertEquals(List.of("start", "change", "change", "moved"), calls);

        // a tap without a drag picks nothing
        calls.clear();
        touch(line, MotionEvent.ACTION_DOWN, 100);
        touch(line, MotionEvent.ACTION_UP, 100);
        assertEquals(List.of(), calls);
    }

    private static void touch(ZFTimeLine line, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, 10, 0);
        line.onTouchEvent(e);
        e.recycle();
    }
}
