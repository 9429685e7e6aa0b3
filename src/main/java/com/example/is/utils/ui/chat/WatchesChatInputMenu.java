/*
 * Hosts the chat input bar. The constructors inflate the container layout and find the slot for
 * the primary menu. The public init() then inflates the primary menu unless one is already set,
 * adds it to that slot and hooks its events. Send, typing and press-to-speak events go to the
 * ChatInputMenuListener given by setChatInputMenuListener, but only when one is set. Voice-toggle
 * and edit-text clicks instead close the extend area. init() must run before insertText,
 * getEditText or hideExtendMenuContainer, because they reach through chatPrimaryMenu.
 */
package com.example.is.utils.ui.chat;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.example.is.R;

public class WatchesChatInputMenu extends LinearLayout {

    private Context context;
    private ChatInputMenuListener listener;
    /**
     * Null until init() inflates it, unless a subclass assigns one first, in which case init()
     * keeps that menu.
     */
    protected WatchesChatPrimaryMenuBase chatPrimaryMenu;

    protected LayoutInflater layoutInflater;

    private Handler handler = new Handler();

    FrameLayout primaryMenuContainer;

    /**
     * Makes init() run only once; adding the same menu view to the container a second time would
     * throw, because it already has a parent.
     */
    private boolean inited;

    public WatchesChatInputMenu(Context context) {
        super(context);
        init(context, null);
    }

    public WatchesChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * defStyle is dropped; this delegates to the two-argument constructor.
     */
    public WatchesChatInputMenu(Context context, AttributeSet attrs,
                                int defStyle) {
        this(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.ease_widget_chat_input_menu, this);
        primaryMenuContainer = (FrameLayout) findViewById(R.id.primary_menu_container);

    }

    public void init() {
        if (inited) {
            return;
        }
        if (chatPrimaryMenu == null) {
            // The cast requires the root of that layout to be a WatchesChatPrimaryMenu.
            chatPrimaryMenu = (WatchesChatPrimaryMenu) layoutInflater.inflate(R.layout.watches_chat_layout_chat_primary_menu, null);
        }
        // 添加到主解面板试图容器中
        primaryMenuContainer.addView(chatPrimaryMenu);
        // Hooks up events only after the menu is attached, so the listener always has a menu to
        // bind to.
        processChatMenu();
        inited = true;
    }

    public WatchesChatPrimaryMenuBase getPrimaryMenu() {
        return chatPrimaryMenu;
    }

    protected void processChatMenu() {
        // 处理主解面板事件
        chatPrimaryMenu.setChatPrimaryMenuListener(new WatchesChatPrimaryMenuBase.WatchesChatPrimaryMenuListener() {

            @Override
            public void onTyping(CharSequence s, CharSequence s1, int start, int before, int count) {
                // listener is checked on every event, so events that arrive before
                // setChatInputMenuListener is called are dropped.
                if (listener != null)
                    listener.onTyping(s, s1, start, before, count);
            }

			@Override
			public void onSendBtnClicked(String content) {
				if (listener != null)
					listener.onSendMessage(content);
			}

            // The extend and emoji toggles have no action in this menu.
            @Override
            public void onToggleExtendClicked() {

            }

            @Override
            public void onToggleEmojiconClicked() {

            }

            @Override
            public void onToggleVoiceBtnClicked() {
                hideExtendMenuContainer();

            }

			@Override
			public void onEditTextClicked() {
				hideExtendMenuContainer();

			}

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                if (listener != null) {
                    return listener.onPressToSpeakBtnTouch(v, event);
                }
                // Without a listener, the touch is reported as not consumed.
                return false;
            }

        });
    }


	/**
	 * Delegates to the primary menu; calling it before init() leaves getPrimaryMenu() null.
	 */
	public void insertText(String text) {
		getPrimaryMenu().onTextInsert(text);
	}
	
	public EditText getEditText(){
		return getPrimaryMenu().getEditText();
	}

    private void hideKeyboard() {
        chatPrimaryMenu.hideKeyboard();
    }

    public void hideExtendMenuContainer() {
        chatPrimaryMenu.onExtendMenuContainerHide();
    }

    /**
     * May be called before or after init(); the handlers read this field at event time.
     */
    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

	public interface ChatInputMenuListener {
        void onSendMessage(String content);

        void onTyping(CharSequence s, CharSequence s1, int start, int before, int count);

        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);
    }
}
