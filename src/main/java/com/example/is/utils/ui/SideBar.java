/*
 * Draws each string in list in a vertical column, centered horizontally, and turns touches into a
 * selected entry. Each onDraw picks a top offset and line spacing from how much shorter the view
 * is than the screen, and records the total height the entries take in validHeight.
 * dispatchTouchEvent uses that offset and height to map a y coordinate to an index. When the index
 * changes, it reports the entry to the listener, shows it in the optional TextView and highlights
 * it. Lifting the finger clears the highlight and hides the TextView. Touch mapping depends on
 * validHeight from an earlier draw.
 */
package com.example.is.utils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.is.R;

import java.util.ArrayList;

public class SideBar extends View {
	/* 实现一个监听器 ,里面提供一个onTouchingLetterChanged来根据拖动,让Activity改变提示字母 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public ArrayList<String> list = new ArrayList<>();
	/**
	 * -1 means no entry is highlighted.
	 */
	private int choose = -1;// 选中的位置
	private Paint paint = new Paint();
	// 字母间距
	private float spaceHeight = 20.0f;
	// 已绘制字母所占的高度
	private float validHeight;

	private int naviColor;// 字母颜色

	private TextView mTextDialog;
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	private int screenHeigth = 0;
	/**
	 * Top offset in px. It is recomputed on each draw when the screen height is known.
	 */
	private int titleHight = 100;
	/**
	 * Text size in px. The centering formulas also use it as the assumed height of each entry.
	 */
	private static final int FONT_SIZE = 45;

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenHeigth = dm.heightPixels;
		naviColor = getResources().getColor(R.color.sideBarTextColor);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenHeigth = dm.heightPixels;
		naviColor = getResources().getColor(R.color.sideBarTextColor);
	}

	public SideBar(Context context) {
		super(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenHeigth = dm.heightPixels;
		naviColor = getResources().getColor(R.color.sideBarTextColor);
	}

	public void setmTextDialog(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (list == null || list.size() <= 0) {
			return;
		}
		int height = getHeight();// 获取对应高度
		int width = getWidth(); // 获取对应宽度
		int max = list.size();
		boolean is = true;
		// 根据屏幕大小调整顶部偏移和字母间距
		if (screenHeigth > 0) {
			// For a 1920 px screen, a 900 px view leaves a 1020 gap, giving 1020/3−150 = 190 and
			// spacing 15. A 1300 px view leaves 620, giving 620/2−220 = 90 and spacing 30.
			if (screenHeigth - height > 800) {
				titleHight = (screenHeigth - height) / 3 - 150;
				spaceHeight = 15.0f;
			} else if (screenHeigth - height > 400) {
				titleHight = (screenHeigth - height) / 2 - 220;
				spaceHeight = 30.0f;
			} else {
				titleHight = 30;
				spaceHeight = 30.0f;
			}
		}

		Rect rect = new Rect();
		// Every entry must have at least one character, because bounds are measured from its first
		// character.
		paint.getTextBounds(list.get(0), 0, 1, rect);
		// Subtracts 45 px per entry and 15 px per gap. For example, 10 entries in a 900 px view
		// give 900−450−135 = 315, and half of that, 157.5, plus titleHight is the first baseline.
		float blankSpace = (float) (height - FONT_SIZE * list.size() - 15
				* (list.size() - 1));

		validHeight = 0.0f;

		for (int i = 0; i < max; i++) {

			// 选中和未选中颜色处理
			paint.setColor(naviColor);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(FONT_SIZE);
			if (i == choose) {
				paint.setColor(getResources().getColor(R.color.zhuangtailan));
				paint.setFakeBoldText(is);
			}
			// x坐标等于中间-字符串宽度的一半
			float xPos = width / 2 - (paint.measureText(list.get(i)) / 2);
			// Y坐标
			float yPos = blankSpace / 2 + validHeight + titleHight;

			paint.getTextBounds(list.get(i), 0, 1, rect);
			// Each step uses the measured height of the entry's first character plus spaceHeight,
			// so validHeight can differ from the fixed 45 + 15 used for centering.
			validHeight += rect.height() + spaceHeight;

			canvas.drawText(list.get(i), xPos, yPos, paint);
			// The paint is reset every pass so a highlight does not carry over, which is why
			// color, typeface and size are set again at the top of the loop.
			paint.reset();// 重置画笔
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		float y = event.getY();// 点击y坐标
		final int oldChoose = choose;
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;

		// 点击在最上边及其之前的位置
		float blankHeight = (float) ((getHeight() - list.size() * FONT_SIZE - 15
				* (list.size() - 1)) / 2);
		blankHeight += titleHight;
		int c = -1;
		// Above the column maps to 0. Below it maps to list.size(), an out-of-range index that is
		// ignored below. Otherwise the index is proportional; for example, halfway down a 10-entry
		// column gives 5.
		if (y < blankHeight) {
			c = 0;
		} else if (y > validHeight + blankHeight) {
			c = list.size();
		} else {
			c = (int) ((y - blankHeight) / validHeight * list.size());
		}

		switch (action) {
		case MotionEvent.ACTION_UP:
			// Lifting the finger clears the highlight without calling the listener.
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			// A drag that stays on the same entry does not repeat the callback or the redraw.
			if (oldChoose != c) {
				if (c >= 0 && c < list.size()) {
					if (listener != null) {
						listener.onTouchingLetterChanged(list.get(c));
					}
					if (mTextDialog != null) {
						mTextDialog.setText(list.get(c));
						mTextDialog.setVisibility(View.VISIBLE);
					}

					choose = c;
					invalidate();
				}
			}
			break;
		}
		// Every touch is consumed here, so the view's own onTouchEvent is never reached.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public void setListData(ArrayList<String> data) {
		// Swaps the list without calling invalidate, so the new entries appear at the next draw.
		this.list = data;
	}
}
