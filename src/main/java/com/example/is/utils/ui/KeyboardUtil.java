/*
 * Turns key presses on a KeyboardView into edits of one EditText. A constructor loads a letter
 * layout and a symbol layout, finds the view by R.id.keyboard_view and installs listener. The
 * listener's onKey moves the cursor, deletes, toggles case or layout, hides the view or inserts
 * the key's character. keyboardView is static, so the most recently built instance drives it, and
 * showKeyboard and hideKeyboard act on that view.
 */
package com.example.is.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.example.is.R;

import java.util.List;

/**
 * Drives a custom KeyboardView for one EditText. letterKeyboard holds the letter layout and
 * symbolKeyboard the symbol layout.
 */
public class KeyboardUtil {

    private Keyboard letterKeyboard, symbolKeyboard;

	private EditText ed;
	private boolean isnun = false;// 是否数字模式
	private boolean isupper = false;// 是否大写
	/**
	 * Each constructor replaces this shared view; the static show and hide methods do nothing
	 * until one has run.
	 */
	public static KeyboardView keyboardView;

	/*
	 * 构造函数
	 * 
	 * @param ctx   上下文
	 * 
	 */
	public KeyboardUtil(Activity act, Context ctx, EditText edit) {
		// The activity must contain R.id.keyboard_view. This variant loads the qwerty and symbols
		// layouts with key previews off.
		ed = edit;
		letterKeyboard = new Keyboard(ctx, R.xml.qwerty);
		symbolKeyboard = new Keyboard(ctx, R.xml.symbols);
		keyboardView = (KeyboardView) act.findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(letterKeyboard);// 设置键盘
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);// 设置弹窗提示
		keyboardView.setOnKeyboardActionListener(listener);// 设置监听
	}

	/**
	 * Same setup for a keyboard inside a given view, using the view-specific layouts with previews
	 * on.
	 */
	public KeyboardUtil(View v, Context ctx, EditText edit) {
		ed = edit;
		letterKeyboard = new Keyboard(ctx, R.xml.qwertyview);
		symbolKeyboard = new Keyboard(ctx, R.xml.symbolsview);
		keyboardView = (KeyboardView) v.findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(letterKeyboard);// 设置键盘
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(true);// 设置弹窗提示
		keyboardView.setOnKeyboardActionListener(listener);// 设置监听
	}

	/*
	 * 实现OnKeyboardActionListener接口，实现按下事件，松开事件，连续按下事件的执行
	 */
	private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void swipeUp() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onPress(int primaryCode) {
		}

		/*
		 * onKey：对应键盘上按键事件，primaryCode是按键值。
		 */
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			Editable editable = ed.getText();
			// Edits use the selection start. With a range selected, insertion happens before it
			// and delete removes the character before it, leaving the range's text in place.
			int start = ed.getSelectionStart();
			if (primaryCode == 57419) { // go left
				if (start > 0) {
					ed.setSelection(start - 1);
				}
			} else if (primaryCode == 57421) {// go right
				if (start < ed.length()) {
					ed.setSelection(start + 1);
				}
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {// 回退
				// Removes the one character before the cursor; at position 0 nothing happens.
				if (editable != null && editable.length() > 0) {
					if (start > 0) {
						editable.delete(start - 1, start);
					}
				}
			} else if (primaryCode == Keyboard.KEYCODE_SHIFT) {// 大小字母切换
				changeKey();
				// Setting the letter layout again shows it with the relabelled keys.
				keyboardView.setKeyboard(letterKeyboard);
			} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {// 数字与字母切换
				// isnun is true while symbolKeyboard is showing.
				if (isnun) {
					isnun = false;
					keyboardView.setKeyboard(letterKeyboard);
				} else {
					isnun = true;
					keyboardView.setKeyboard(symbolKeyboard);
				}
			} else if (primaryCode == Keyboard.KEYCODE_CANCEL) {// 关闭键盘
				hideKeyboard();
			} else {
				// Any other code is inserted as that single character, so the layouts' key codes
				// must be the characters to type.
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}
	};

	/*
	 * 重新定义键盘
	 */
	private void changeKey() {
		// Keys in letterKeyboard are changed in place. 32 is the gap between ASCII lower and upper
		// case, so 'a' (97) becomes 'A' (65) and back again.
		List<Keyboard.Key> keylist = letterKeyboard.getKeys();
		// Label and code change together, so the inserted character always matches what the key
		// shows.
		if (isupper) {// 大写切换小写
			isupper = false;
			for (Keyboard.Key key : keylist) {
				if (key.label != null && isword(key.label.toString())) {
					key.label = key.label.toString().toLowerCase();
					key.codes[0] = key.codes[0] + 32;
				}
			}
		} else {// 小写切换大写
			isupper = true;
			for (Keyboard.Key key : keylist) {
				if (key.label != null && isword(key.label.toString())) {
					key.label = key.label.toString().toUpperCase();
					key.codes[0] = key.codes[0] - 32;
				}
			}
		}
	}

	public static void showKeyboard() {
		if (keyboardView==null){
			return;
		}
		int visibility = keyboardView.getVisibility();
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			keyboardView.setVisibility(View.VISIBLE);
		}
	}

	public static void hideKeyboard() {
		if (keyboardView==null){
			return;
		}
		int visibility = keyboardView.getVisibility();

		// Only a visible view is changed; GONE also frees its layout space.
		if (visibility == View.VISIBLE) {
			keyboardView.setVisibility(View.GONE);
		}
	}

	/*
	 * 判断是否是字母
	 */
	private boolean isword(String str) {
		// True when the lower-cased label occurs in the alphabet string, so single-letter labels
		// match and digit or symbol labels do not.
		String wordstr = "abcdefghijklmnopqrstuvwxyz";
		return wordstr.contains(str.toLowerCase());
	}
}
