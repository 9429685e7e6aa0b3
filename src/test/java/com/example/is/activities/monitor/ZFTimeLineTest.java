/*
 * Robolectric tests of ZFTimeLine's touch handling. Each test builds MotionEvents by hand and
 * feeds them straight to onTouchEvent, after first giving the view a FrameLayout parent. The first
 * test checks three things for a one-finger drag: the centre-time shift, that moveTodate calls
 * made while the finger is down are ignored, and the order of the listener callbacks. The second
 * test replays a two-finger pinch and then moves the finger that is left, to check that dragging
 * picks up again.
 */
package com.example.is.activities.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

    /**
     * Expected time shift in milliseconds for a 64 dp drag; 10 × 60 × 1000 = 600000.
     */
    private static final long TEN_MINUTES = 10 * 60 * 1000L;

    @Test
    public void dragMapsPixelsToTimeAndReportsOnRelease() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        ZFTimeLine line = new ZFTimeLine(RuntimeEnvironment.getApplication());
        parent.addView(line);
        // Converts dp to the pixel x values the events carry; for example, at density 2 the 64 dp
        // step is 128 px.
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        List<String> calls = new ArrayList<>();
        // One-element array, because the anonymous listener can only capture effectively final
        // locals but still has to hand back the date it was given.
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
        // Fixed epoch milliseconds as the starting centre, so the result does not depend on the
        // clock.
        long noon = 1_700_000_000_000L;
        line.moveTodate(noon);

        // a finger moving right by 64 dp (past the touch slop) goes back ten minutes
        touch(line, MotionEvent.ACTION_DOWN, 100);
        // The first 30 dp carries the finger past the touch slop; the time read afterwards is the
        // baseline, so any shift made while crossing the slop is left out of the 64 dp check.
        touch(line, MotionEvent.ACTION_MOVE, 100 + 30 * density);
        long afterSlop = line.getCurrentInterval();
        touch(line, MotionEvent.ACTION_MOVE, 100 + 30 * density + 64 * density);
        // A 64 dp move to the right is expected to give afterSlop − 600000; the delta of 1 ms
        // allows for rounding in the pixel-to-time conversion.
        assertEquals(afterSlop - TEN_MINUTES, line.getCurrentInterval(), 1);
        // while the finger is down, the player's position updates don't move the line
        line.moveTodate(noon);
        assertEquals(afterSlop - TEN_MINUTES, line.getCurrentInterval(), 1);
        // Releases at 94 dp, the same x as the last move, so lifting adds no further shift and
        // didMoveToDate should get exactly the current interval.
        touch(line, MotionEvent.ACTION_UP, 100 + 94 * density);
        assertEquals(line.getCurrentInterval(), picked[0]);
        // Expected order: onStartTouch once, one onDateChange per move, then didMoveToDate on
        // release.
        assertEquals(List.of("start", "change", "change", "moved"), calls);

        // a tap without a drag picks nothing
        calls.clear();
        touch(line, MotionEvent.ACTION_DOWN, 100);
        touch(line, MotionEvent.ACTION_UP, 100);
        // The expected list is empty, so not even onStartTouch may fire for a down/up pair at the
        // same x.
        assertEquals(List.of(), calls);
    }

    @Test
    public void afterAPinchTheRemainingFingerDragsOn() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        ZFTimeLine line = new ZFTimeLine(RuntimeEnvironment.getApplication());
        parent.addView(line);
        line.moveTodate(1_700_000_000_000L);
        // two fingers spread apart, then one lifts
        line.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 100));
        // ACTION_POINTER_DOWN with pointer index 1 shifted into the index bits means a second
        // finger touches down at x 300.
        line.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300));
        // The gap between the fingers grows from 200 px to 600 px, which is the pinch.
        line.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, 700));
        // Pointer 1 lifts; as on a device, this event still carries both pointers.
        line.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 700));
        long afterPinch = line.getCurrentInterval();
        // the finger left on the line moves right: back in time
        line.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 400));
        assertTrue(line.getCurrentInterval() < afterPinch);
    }

    /**
     * Builds a multi-pointer event: each pointer's id equals its index, and every y is 10.
     */
    private static MotionEvent fingers(int action, float... xs) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = xs[i];
            points[i].y = 10;
        }
        long now = SystemClock.uptimeMillis();
        // After the pointer arrays come metaState and buttonState 0, x and y precision 1, and
        // deviceId, edgeFlags, source and flags all 0.
        return MotionEvent.obtain(now, now, action, xs.length, ids, points, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Single-pointer event at y 10; it is recycled once onTouchEvent returns, since the view
     * handles it synchronously.
     */
    private static void touch(ZFTimeLine line, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, 10, 0);
        line.onTouchEvent(e);
        e.recycle();
    }
}
