/*
 * Turns emoticon codes such as "[(微笑)]" in chat text into inline images. A static block fills one
 * shared map from literal-text patterns to image sources. It takes the default emojicon data
 * first, then any mapping supplied by the EaseUI emojicon provider, and addPattern can add more
 * later. getSmiledText wraps text in a Spannable and passes it to addSmiles, which puts a
 * CenterImageSpan over each match. containsKey and getSmilesSize query the same map, and
 * CenterImageSpan sizes and draws each image centred on the text line.
 */
package com.obvalia.isptchat.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.obvalia.isptchat.EaseUI;
import com.obvalia.isptchat.domain.EaseEmojicon;
import com.obvalia.isptchat.model.EaseDefaultEmojiconDatas;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情编辑工具类
 */
public class EaseSmileUtils {

	public static final String DELETE_KEY = "em_delete_delete_expression";

	/**
	 * Each code puts a label between "[(" and ")]"; addPattern quotes such text, so the brackets
	 * and parentheses are matched literally rather than read as regex syntax.
	 */
	public static final String ee_1 = "[(微笑)]";
	public static final String ee_2 = "[(伤心)]";
	public static final String ee_3 = "[(色)]";
	public static final String ee_4 = "[(发呆)]";
	public static final String ee_5 = "[(墨镜)]";
	public static final String ee_6 = "[(哭)]";
	public static final String ee_7 = "[(羞)]";
	public static final String ee_8 = "[(哑)]";
	public static final String ee_9 = "[(睡)]";

	public static final String ee_10 = "[(大哭)]";
	public static final String ee_11 = "[(尴尬)]";
	public static final String ee_12 = "[(愤怒)]";
	public static final String ee_13 = "[(调皮)]";
	public static final String ee_14 = "[(龇牙)]";
	public static final String ee_15 = "[(惊讶)]";
	public static final String ee_16 = "[(难过)]";
	public static final String ee_17 = "[(囧)]";
	public static final String ee_18 = "[(抓狂)]";
	public static final String ee_19 = "[(吐)]";
	public static final String ee_20 = "[(偷笑)]";
	public static final String ee_21 = "[(可爱)]";
	public static final String ee_22 = "[(白眼)]";
	public static final String ee_23 = "[(傲慢)]";
	public static final String ee_24 = "[(困)]";
	public static final String ee_25 = "[(惊恐)]";
	public static final String ee_26 = "[(流汗)]";
	public static final String ee_27 = "[(大笑)]";
	public static final String ee_28 = "[(大兵)]";
	public static final String ee_29 = "[(奋斗)]";
	public static final String ee_30 = "[(骂人)]";
	public static final String ee_31 = "[(疑问)]";
	public static final String ee_32 = "[(嘘)]";
	public static final String ee_33 = "[(晕)]";
	public static final String ee_34 = "[(雷人)]";
	public static final String ee_35 = "[(骷髅)]";
	public static final String ee_36 = "[(敲打)]";
	public static final String ee_37 = "[(再见)]";
	public static final String ee_38 = "[(擦汗)]";
	public static final String ee_39 = "[(抠鼻)]";
	public static final String ee_40 = "[(鼓掌)]";
	public static final String ee_41 = "[(坏笑)]";
	public static final String ee_42 = "[(左哼哼)]";
	public static final String ee_43 = "[(右哼哼)]";
	public static final String ee_44 = "[(哈欠)]";
	public static final String ee_45 = "[(鄙视)]";
	public static final String ee_46 = "[(委屈)]";
	public static final String ee_47 = "[(快哭了)]";
	public static final String ee_48 = "[(阴险)]";
	public static final String ee_49 = "[(亲亲)]";

	public static final String ee_50 = "[(可怜)]";
	public static final String ee_51 = "[(菜刀)]";
	public static final String ee_52 = "[(西瓜)]";
	public static final String ee_53 = "[(啤酒)]";
	public static final String ee_54 = "[(咖啡)]";
	public static final String ee_55 = "[(猪)]";
	public static final String ee_56 = "[(玫瑰)]";
	public static final String ee_57 = "[(凋谢)]";
	public static final String ee_58 = "[(红唇)]";
	public static final String ee_59 = "[(爱心)]";
	public static final String ee_60 = "[(心碎)]";
	public static final String ee_61 = "[(蛋糕)]";
	public static final String ee_62 = "[(炸弹)]";
	public static final String ee_63 = "[(便便)]";
	public static final String ee_64 = "[(月亮)]";
	public static final String ee_65 = "[(太阳)]";
	public static final String ee_66 = "[(抱抱)]";
	public static final String ee_67 = "[(赞)]";
	public static final String ee_68 = "[(踩)]";
	public static final String ee_69 = "[(握手)]";
	public static final String ee_70 = "[(胜利)]";
	public static final String ee_71 = "[(抱拳)]";
	public static final String ee_72 = "[(勾手)]";
	public static final String ee_73 = "[(拳头)]";
	public static final String ee_74 = "[(OK)]";
	public static final String ee_75 = "[(跳跳)]";
	public static final String ee_76 = "[(发抖)]";
	public static final String ee_77 = "[(怄火)]";
	public static final String ee_78 = "[(转圈)]";
	public static final String ee_79 = "[(讪笑)]";
	public static final String ee_80 = "[(口罩)]";

	public static final String ee_81 = "[(笑哭)]";
	public static final String ee_82 = "[(吐舌头)]";
	public static final String ee_83 = "[(脸红)]";
	public static final String ee_84 = "[(恐惧)]";
	public static final String ee_85 = "[(失望)]";
	public static final String ee_86 = "[(无语)]";
	public static final String ee_87 = "[(嘿哈)]";
	public static final String ee_88 = "[(捂脸)]";
	public static final String ee_89 = "[(滑稽)]";
	public static final String ee_90 = "[(机智)]";
	public static final String ee_91 = "[(皱眉)]";
	public static final String ee_92 = "[(耶)]";
	public static final String ee_93 = "[(鬼魂)]";
	public static final String ee_94 = "[(祈祷)]";
	public static final String ee_95 = "[(强壮)]";
	public static final String ee_96 = "[(庆祝)]";
	public static final String ee_97 = "[(礼物)]";
	public static final String ee_98 = "[(红包)]";
	public static final String ee_99 = "[(麻将)]";
	public static final String ee_100 = "[(福到了)]";
	public static final String ee_101 = "[(IS智慧平台)]";
	public static final String ee_102 = "[(学川科技)]";

	/**
	 * One shared factory builds the Spannable copies that getSmiledText hands back.
	 */
	private static final Spannable.Factory spannableFactory = Spannable.Factory
			.getInstance();

	/**
	 * Keys are compiled literal patterns, and Pattern does not override equals, so adding the same
	 * text twice keeps two entries, both applied and both counted by getSmilesSize. HashMap
	 * iteration order is unspecified, so patterns are not tried in the order they were added.
	 */
	private static final Map<Pattern, Object> emoticons = new HashMap<Pattern, Object>();

	static {
		// Runs once, when the class is first used, and calls EaseUI.getInstance() at that moment;
		// default emojicons are registered before any provider entries.
		for (EaseEmojicon emojicon : EaseDefaultEmojiconDatas.getData()){
			addPattern(emojicon.getEmojiText(), emojicon.getIcon());
		}
		// 添加其他的表情
		EaseUI.EaseEmojiconInfoProvider emojiconInfoProvider = EaseUI.getInstance().getEmojiconInfoProvider();
		// The provider and its mapping may each be null, in which case only the defaults are
		// registered.
		if (emojiconInfoProvider != null && emojiconInfoProvider.getTextEmojiconMapping() != null){
			for (Map.Entry<String, Object> entry : emojiconInfoProvider.getTextEmojiconMapping().entrySet()){
				addPattern(entry.getKey(), entry.getValue());
			}
		}
	}

	public static void addPattern(String emoticon, Object resource) {
		// Pattern.quote turns the whole code into a literal, so characters like '[' and '(' need
		// no escaping by callers.
		emoticons.put(Pattern.compile(Pattern.quote(emoticon)), resource);
	}

	/**
	 * 添加表情到Spannable
	 */
	public static boolean addSmiles(Context context, Spannable spannable) {
		boolean hasChanges = false;
		// Every pattern is run over the whole text, so all occurrences of every registered code
		// are handled in one call.
		for (Map.Entry<Pattern, Object> entry : emoticons.entrySet()) {
			Matcher matcher = entry.getKey().matcher(spannable);
			while (matcher.find()) {
				boolean set = true;
				// ImageSpans overlapping the match are checked. Those lying wholly inside the
				// match are removed so a repeated call replaces them, but any span reaching
				// outside the match leaves this occurrence unchanged.
				for (ImageSpan span : spannable.getSpans(matcher.start(),
						matcher.end(), ImageSpan.class)){
					if (spannable.getSpanStart(span) >= matcher.start()
							&& spannable.getSpanEnd(span) <= matcher.end()){
						spannable.removeSpan(span);
					}else{
						set = false;
						break;
					}
				}

				// For "hi[(微笑)]" the match has start 2 and end 8, and the new span covers exactly
				// those six characters with exclusive bounds, so text typed at either edge is not
				// absorbed.
				if (set) {
					hasChanges = true;
					Object value = entry.getValue();
					// 优先设置本地表情
					if (value instanceof String && !((String) value).startsWith("http")){
						File file = new File((String) value);
						if (!file.exists() || file.isDirectory()){
							return false;
						}
						// Any other value is cast to int and used as a drawable resource id.
						spannable.setSpan(new CenterImageSpan(context, Uri.fromFile(file)), matcher.start(),
								matcher.end(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else{
						// 本地都会设置成为int
						spannable.setSpan(new CenterImageSpan(context, (int)value), matcher.start(),
								matcher.end(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		// True when at least one span was set during this call.
		return hasChanges;
	}
	
	/**
	 * 显示文字或者表情
	 * @param text 显示的文字
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		// newSpannable copies the text into a new Spannable, and that result is returned whether
		// or not any emoticon was found.
		Spannable spannable = spannableFactory.newSpannable(text);
		addSmiles(context, spannable);
		return spannable;
	}

    /**
     * Returns true when any registered code occurs anywhere inside key, not only when key equals a
     * code; for example "ok[(赞)]" gives true.
     */
    public static boolean containsKey(String key){
        boolean found = false;
        for (Map.Entry<Pattern, Object> entry : emoticons.entrySet()) {
            Matcher matcher = entry.getKey().matcher(key);
            if (matcher.find()){
                found = true;
                break;
            }
        }
        
        return found;
    }

	/**
	 * Counts map entries, which include duplicates registered from the same text.
	 */
	public static int getSmilesSize() {
		return emoticons.size();
	}

	/**
	 * ImageSpan that adjusts line metrics and drawing offset so the emoticon sits vertically
	 * centred against the surrounding text instead of resting on the baseline.
	 */
	public static class CenterImageSpan extends ImageSpan {

		public CenterImageSpan(Context context, int resourceId) {
			super(context, resourceId);
		}

		public CenterImageSpan(Context context, Uri uri) {
			super(context, uri);
		}

		public int getSize(Paint paint, CharSequence text, int start, int end,
						   Paint.FontMetricsInt fontMetricsInt) {

			Drawable d = getDrawable(); // 获得drawable 对象
			Rect rect = d.getBounds(); // 获得drawable对象的大小

			// fontMetricsInt is null when only the width is wanted, and then the metrics are left
			// alone; the width returned is rect.right, the drawable's right bound.
			if (fontMetricsInt != null) {
				Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt(); // 获得字体信息
				// 获得文本信息（这里特别重要）
				int fontHeight = fmPaint.bottom - fmPaint.top;
				// 获得图像的高度
				int drHeight = rect.bottom - rect.top;
				// 计算图像需要居中时的高度
				int centerY = fontHeight / 4;
				// 计算居中对齐时的baseline位置
				int fontDrHeight = drHeight / 2 - centerY;
				// The line is made as tall as the image and shifted up by a quarter of the font
				// height. With fontHeight 48 and drHeight 40, centerY is 12, so top and ascent
				// become -32 and bottom and descent become 8.
				fontMetricsInt.top = fontMetricsInt.ascent = -(drHeight / 2 + centerY);
				fontMetricsInt.bottom = fontDrHeight;
				fontMetricsInt.descent = fontDrHeight;
			}
			return rect.right;
		}

		public void draw(Canvas canvas, CharSequence text, int start, int end,
						 float x, int top, int y, int bottom, Paint paint) {
			// image to draw
			Drawable d = getDrawable(); // 获得Drawable对象
			Rect rect = d.getBounds(); // 获得Drawable大小
			// transY places the image midway between the line's top and bottom: with top 0, bottom
			// 60 and an image 40 high, it is moved down 10. The save and restore calls undo the
			// translation so later drawing on the canvas is unaffected.
			canvas.save();
			// 计算居中对齐时Y坐标需要平移的大小
			int transY = (bottom - top - rect.bottom) / 2 + top;
			canvas.translate(x, transY);
			d.draw(canvas);
			canvas.restore();
		}
	}
}
