/*
 * Draws an at-mention tag as one replacement run of text. The constructor parses the tag XML,
 * takes its display text and removes the backslash escapes that TagAt adds. getSize ellipsizes
 * that text to the view's inner width and caches the result, and draw uses the cached text.
 */
package me.torrenor.mobilecg.richedit.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.view.View;

import me.torrenor.mobilecg.richedit.RichEditTag;

/**
 * At标签span显示处理
 */

public class AtSpan extends ReplacementSpan {

	private String originDisplayContent;
	private String displayContent;
	private RichEditTag tagAt;
	private int displayMaxWidth;
	
	public AtSpan(String text, View displayView) {
		// The width is read once, at construction. If the view has not been laid out yet, the
		// limit is zero or less, and getSize then keeps the full text.
		this.displayMaxWidth = displayView.getWidth() - displayView.getPaddingLeft() - displayView.getPaddingRight();
		tagAt = RichEditTag.parseXmlNode(text);
		if (tagAt != null) {
			originDisplayContent = tagAt.getDisplayContent();
			StringBuilder sb = new StringBuilder();
			boolean whether = false;
			// 去掉转义用的反斜杠
			for (int i = 0; i < originDisplayContent.length(); i++) {
				char c = originDisplayContent.charAt(i);
				// A backslash is dropped and the character after it is kept as-is, so "@a\$b "
				// becomes "@a$b " and a doubled backslash becomes one.
				if ((c == '\\') && (whether == false)) {
					whether = true;
				} else {
					whether = false;
					sb.append(c);
				}
			}
			originDisplayContent = sb.toString();
		}
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		if (!TextUtils.isEmpty(displayContent)) {
			canvas.drawText(displayContent, x, y, paint);
		}
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		// displayContent is computed on the first getSize call only. Later changes to the paint or
		// the view width do not re-ellipsize it.
		if (!TextUtils.isEmpty(originDisplayContent) && displayContent == null) {
			TextPaint textPaint = (TextPaint) paint;
			// Without a positive width limit the full text is shown.
			displayContent = displayMaxWidth > 0
					? TextUtils.ellipsize(originDisplayContent, textPaint, displayMaxWidth, TextUtils.TruncateAt.END).toString()
					: originDisplayContent;
		}
		return !TextUtils.isEmpty(displayContent) ? (int) paint.measureText(displayContent) : 0;
	}
}
