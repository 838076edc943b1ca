/*
 * Converts chat message text into styled Spannables. At-mention tags become display text or
 * AtSpans, href tags become clickable titles, and Unicode emoji and bracketed face names such as
 * [smile] become image, GIF or APNG spans, or the "[emoji]" placeholder in TEXT mode. A single
 * lazily created instance holds the emoji index read from the emoji_ini asset, an optional map of
 * SDK-supplied custom emoticons, and a 15 MB LRU cache of decoded drawables shared by all lookups.
 * Public entry points turn empty input into an empty builder and pass it through decodeFaceInText,
 * which flattens mentions and links. Then decodeFaceInText2 stops the animations left in the
 * view's old text and decodes emoji and faces in place. Animated spans are registered per view
 * Context, so a screen can pause and resume them together.
 */
package me.torrenor.mobilecg.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.imageutils.BitmapUtil;
import com.palmwin.gifview.GifDrawable;
import com.palmwin.gifview.GifSpan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.constant.Scheme;
import me.torrenor.mobilecg.drawables.CloneableaAnimationDrawable;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.richedit.RichEditTag;
import me.torrenor.mobilecg.richedit.spans.AtSpan;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.sdk.CGSDKInternal;
import me.torrenor.mobilecg.sdk.EmoticonHandler;
import me.torrenor.mobilecg.spans.AnimationSpan;
import me.torrenor.mobilecg.spans.ApngSpan;
import me.torrenor.mobilecg.spans.SizableImageSpan;
import me.torrenor.mobilecg.util.interfaces.IFaceUtils;
import me.torrenor.mobilecg.util.interfaces.IFile;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.mobilecg.utilscore.apng.PngAndroid;

public class FaceUtils implements IFaceUtils {

	/**
	 * Written once under the class lock in newInstance_ and read without locking in getInstance_.
	 * Volatile makes the fully initialised object visible to other threads.
	 */
	private static volatile FaceUtils instance_;

	Context context;
	IDBHandler dbHandler;
	IFile fileUtils;
	IFileHandler fileHandler;

	/**
	 * Fast path without locking. When the field is null, newInstance_ repeats the check under the
	 * lock, so only one instance is ever built.
	 */
	public static FaceUtils getInstance_(Context context) {
		return instance_ == null ? newInstance_(context)
				: instance_;
	}

	public static synchronized FaceUtils newInstance_(Context context) {
		if (instance_ == null) {
			// The object is built and initialised before it is published to instance_, so a
			// concurrent getInstance_ never returns an object whose handlers or emoji index are
			// missing.
			FaceUtils created = new FaceUtils(context.getApplicationContext());
			created.init_();
			instance_ = created;
		}
		return instance_;
	}

	private FaceUtils(Context context) {
		// Keeps only the application context, so the long-lived singleton does not hold on to an
		// Activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * Called once by newInstance_ before the instance is published.
	 */
	private void init_() {
		dbHandler = DBHandler.getInstance_(context);
		afterInject();
	}

	void init() {
		fileUtils = FileUtils.getInstance_(context);
		fileHandler = FileHandler.getInstance_(context);
	}

	/**
	 * Runs once during construction. It resolves the file helpers, reads the small face size in
	 * pixels into width, and loads the emoji index eagerly so the first decode does not pay for
	 * it.
	 */
	void afterInject() {
		init();
		width = context.getResources().getDimensionPixelSize(
				R.dimen.solrofen_face_img_w_small);
		loadEmoji();
	}

	// 十六进制字符表，用于拼出emoji的key
	private static String HEXSTR = "0123456789ABCDEF";
	private SparseArray<int[]> mapEmojiPos; // 每一个emoji字符的位置
	/**
	 * Side length in pixels used for the bounds of every face drawable and as the GIF decode size.
	 * It is 0 until afterInject runs.
	 */
	private int width = 0;

	// 0-图片显示 1-中文字文本显示
	public final static int IMAGE = 0;
	public final static int TEXT = 1;
	private static final int EMOJI_LEN = 7; // REPLACE_EMOJI的长度
	private static final String REPLACE_EMOJI = "[emoji]"; // 文本显示时替换emoji的文字

	// 表情图片缓存，按字节计算大小
	private LruCache<String, Drawable> emojiCache = new LruCache<String, Drawable>(
			15 * 1024 * 1024) {
		// Cost in bytes, to match the 15 MB capacity. GIFs report their own size and bitmaps their
		// byte count. Frame animations count first-frame bytes times the frame count, for example
		// 4096 bytes × 10 frames = 40960. Anything else, including a drawable without a bitmap,
		// counts as 1.
		protected int sizeOf(String s, Drawable d) {
			if (d instanceof GifDrawable) {
				return ((GifDrawable) d).getSize();
			} else if (d instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
				if (null != bitmap) {
					return BitmapUtil.getSizeInBytes(bitmap);
				}
			} else if (d instanceof AnimationDrawable) {
				AnimationDrawable ad = (AnimationDrawable) d;
				int nFrames = ad.getNumberOfFrames();
				if (nFrames > 0) {
					Drawable firstFrame = ad.getFrame(0);
					if (firstFrame instanceof BitmapDrawable) {
						Bitmap firstFrameBitmap = ((BitmapDrawable) firstFrame)
								.getBitmap();
						if (null != firstFrameBitmap) {
							return BitmapUtil.getSizeInBytes(firstFrameBitmap)
									* nFrames;
						}
					}
				}
			}
			return 1;
		}
	};

	/**
	 * Maps each name to an icon path for emoticons supplied by the SDK. It stays null until
	 * loadEmoji finds at least one tab. Once non-null, even if empty, it is the only source used
	 * by getLocalDrawable.
	 */
	private Map<String, String> customizeEmojiMap;

	@Override
	public Spannable getFaceTextImage(CharSequence message, View view) {
		if (view != null) {
			view.setTag(null);
		}
		// Because faceUseViewTextSize is passed as true further down, width is used as the face
		// height only when view is not a TextView; otherwise the line height wins.
		return translateFaceInText(message, 0, width, view);
	}

	@Override
	public Spannable getFaceTextImage(CharSequence message, int h, View view) {
		if (view != null) {
			view.setTag(null);
		}
		return translateFaceInText(message, 0, h, view);
	}

	@Override
	public Spannable translateFaceInText(CharSequence message, int transType,
			int h, View view) {
		// Null or empty input becomes an empty builder, so the decoders always get a non-null
		// Editable.
		message = TextUtils.isEmpty(message) ? "" : message;
		return decodeFaceInText(
				new SpannableStringBuilder(message),
				transType, h, view, true, false, true);
	}

	@Override
	public Spannable translateFaceInText(CharSequence message, int transType,
			boolean decodeSystemEmoji, int h, View view) {
		message = TextUtils.isEmpty(message) ? "" : message;
		// Same path, but the caller decides whether Unicode emoji are turned into images.
		// Bracketed faces are still decoded whenever transType is IMAGE.
		return decodeFaceInText(
				new SpannableStringBuilder(message),
				transType, h, view, true,decodeSystemEmoji, false, true);
	}

	/**
	 * Edit-box variant. Mention tags stay in the text, covered by AtSpans instead of being
	 * replaced by display names, and href tags are left untouched, so the raw markup survives
	 * editing. Bracket names inside a mention are skipped because of those spans.
	 */
	public Spannable decodeTextInEditText(CharSequence message,
			final View view, boolean faceUseViewTextSize) {
		message = TextUtils.isEmpty(message) ? "" : message;
		SpannableStringBuilder messageBuilder = new SpannableStringBuilder(
				message);
		decodeAtContactToSpanInText(messageBuilder, view);

		decodeFaceInText2(messageBuilder, 0, width, view, faceUseViewTextSize, false, true, true);

		return messageBuilder;
	}

	public Spannable getFaceTextImage(CharSequence message, final View view,
			boolean faceUseViewTextSize) {
		return getFaceTextImage2(message, view, faceUseViewTextSize, false, true);
	}

	/**
	 * forceStatic requests the still PNG form of every face, and spanWithGap is handed unchanged
	 * to each image span. Mentions become display text and links become clickable.
	 */
	public Spannable getFaceTextImage2(CharSequence message, final View view,
			boolean faceUseViewTextSize, boolean forceStatic,
									   boolean spanWithGap) {
		message = TextUtils.isEmpty(message) ? "" : message;

		return decodeFaceInText(
				new SpannableStringBuilder(message),
				0, width, view, faceUseViewTextSize, forceStatic, spanWithGap);
	}

	@Override
	public void filterEditTextWithLength(final EditText edit, final int max) {
		// Replaces any earlier filters on the edit. Besides limiting the length to max characters,
		// the filter decodes typed or pasted text so faces show as images at once.
		edit.setFilters(new InputFilter[] { new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {

				// Text that already carries styling spans, such as decoded faces being set back
				// into the box, passes through whole and is not cut to fit max.
				if (source instanceof Spannable) {
					CharacterStyle[] spans = ((Spannable) source).getSpans(
							start, end, CharacterStyle.class);
					if (null != spans && spans.length > 0) {
						return source;
					}
				}

				// Room left after the edit is max minus the characters of dest that survive the
				// replacement. Example: max 10, dest length 8, replacing 2 of them gives keep = 10
				// - 6 = 4.
				int keep = max - (dest.length() - (dend - dstart));

				// No room, so the insertion is rejected by returning an empty string.
				if (keep <= 0) {
					source = "";
				} else if (keep >= end - start) {
					// Everything fits, so the whole insertion is decoded.
					source = decodeTextInEditText(source, edit, true);
				} else {
					// keep becomes an absolute end index into source. If the last kept char is a
					// high surrogate, one char is dropped so a surrogate pair is not split, and if
					// that leaves nothing the insertion is rejected. Example: start 0, keep 3,
					// high surrogate at 2 gives keep 2.
					keep += start;
					if (Character.isHighSurrogate(source.charAt(keep - 1)) && --keep == start) {
						source = "";
					} else {
						CharSequence seq = source.subSequence(start, keep);
						// A spanned slice is kept as it is. Plain text is decoded, which only adds
						// spans and does not change its length.
						if(seq instanceof Spanned){
							source = seq;
						}else {
							source = decodeTextInEditText(seq, edit, true);
						}
					}
				}

				return source;
			}
		} });
	}

	private Spannable decodeFaceInText(Editable message, int transType,
			int h, View view, boolean faceUseViewTextSize, boolean forceStatic,
			boolean spanWithGap) {
		return decodeFaceInText(message, transType, h, view,
				faceUseViewTextSize, true, forceStatic, spanWithGap);
	}

	/**
	 * Mention tags are first flattened to display text across the whole message, then href tags
	 * are swapped for their titles. Faces and emoji are decoded last, so the positions of their
	 * spans match the final text.
	 */
	private Spannable decodeFaceInText(Editable message, int transType,
									   int h, View view, boolean faceUseViewTextSize,
									   boolean decodeSystemEmoji, boolean forceStatic,
									   boolean spanWithGap) {
		String decodedText = decodeAtContactToTextInText(message);
		message.replace(0, message.length(), decodedText);

		// A cheap substring test, so tag parsing runs only when a link tag may be present.
		if(message.toString().contains("<href")) {
			decodeHrefLink(message);
		}

		return decodeFaceInText2(message, transType, h, view,
				faceUseViewTextSize, decodeSystemEmoji, forceStatic, spanWithGap);
	}

	private void decodeHrefLink(Editable message) {
		// Tag offsets come from the unmodified string. stringReplaceShortLength counts the chars
		// already removed by earlier replacements and is subtracted from later offsets, which
		// holds when tags are visited in text order. Example: a 40-char tag at 5 with title "Open"
		// shrinks the text by 36, so a tag parsed at 60 is replaced at 24.
		RichEditTag[] tags = RichEditTag.parseText(message.toString());
		int stringReplaceShortLength = 0;
		for (RichEditTag tag : tags) {
			if(tag.getTagName().equals("href")){
				final String title = tag.getAttribute("description");
				final String target = tag.getAttribute("target");
				message.replace(tag.getStart() - stringReplaceShortLength,
						tag.getStart() + tag.getLength() - stringReplaceShortLength,
						title);

				// The span covers just the inserted title. A tap starts an ACTION_VIEW intent from
				// the clicked view's context, with the tag's target attribute as the "target"
				// extra.
				message.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						Intent action = new Intent(Intent.ACTION_VIEW);
						action.putExtra("target", target);
						widget.getContext().startActivity(action);
					}
				}, tag.getStart() - stringReplaceShortLength,
						tag.getStart() - stringReplaceShortLength + title.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				stringReplaceShortLength += tag.getLength() - title.length();
			}
		}
	}

	private Spannable decodeFaceInText2(Editable message, int transType,
			int h, View view, boolean faceUseViewTextSize,
			boolean decodeSystemEmoji, boolean forceStatic, boolean spanWithGap) {
		// 使动画无效
		if (null != view) {
			view.setTag(R.id.id_gif_set, null);
			if (view instanceof TextView) {
				final TextView tv = (TextView) view;
				// Faces are sized to the TextView's line height instead of the h passed in.
				if (faceUseViewTextSize) {
					h = tv.getLineHeight();
				}

				CharSequence text = tv.getText();
				if (!TextUtils.isEmpty(text) && text instanceof Spanned) {
					AnimationSpan[] animationSpans = ((Spanned) text)
							.getSpans(0, text.length(), AnimationSpan.class);
					if (null != animationSpans) {
						FuncList.from(animationSpans).iterate(
								new FuncList.Action1() {
									@Override
									public void call(Object o) {
										AnimationSpan animationSpan = (AnimationSpan) o;
										view.removeOnAttachStateChangeListener(animationSpan);
										animationSpan.pause();
									}
								});
					}
				}
			}
		}
		// Unicode emoji are handled before bracketed faces. In TEXT mode the emoji step rewrites
		// the text, and bracketed faces stay as plain text.
		if (decodeSystemEmoji) {
			decodeEmojiInText(message, transType, h, spanWithGap);
		}
		if (transType == IMAGE) {
			decodeDuduFaceInText(message, h, view, forceStatic, spanWithGap);
		}

		// Returns the same Editable that was passed in, modified in place.
		return message;
	}

	private void decodeAtContactToSpanInText(Spannable message, View view) {
		// Matches self-closing <at .../> tags with no angle brackets inside. Each match gets an
		// AtSpan, and the markup text itself stays.
		final Pattern pattern = Pattern.compile("<at\\s[^<>]*/>");
		Matcher matcher = pattern.matcher(message);
		while (matcher.find()) {
			AtSpan atSpan = new AtSpan(matcher.group(), view);
			message.setSpan(atSpan, matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * quoteReplacement keeps any $ or \ in a display name literal. When a tag cannot be parsed, no
	 * replacement is appended for it, so the next appendReplacement or appendTail copies the raw
	 * tag through unchanged.
	 */
	private String decodeAtContactToTextInText(CharSequence message) {
		final Pattern pattern = Pattern.compile("<at\\s[^<>]*/>");
		Matcher matcher = pattern.matcher(message);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			RichEditTag tagAt = RichEditTag.parseXmlNode(matcher.group());
			if (null != tagAt) {
				String atContent = tagAt.getDisplayContent();
				matcher.appendReplacement(sb, Matcher.quoteReplacement(atContent));
			}
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	private void decodeDuduFaceInText(Spannable message, int h, View view,
			boolean forceStatic, boolean spanWithGap) {

		// Bracketed names such as [smile_01] or [a.b-c]: letters, digits, underscore, dot and
		// hyphen between square brackets.
		final Pattern pattern = Pattern.compile("\\[[a-zA-Z_0-9_.-]+\\]");
		Matcher matcher = pattern.matcher(message);
		int gifCount = 0;

		// The first pass only counts matches, including names that have no image. More than 9
		// switches the whole message to static images.
		while (matcher.find()) {
			gifCount++;
		}

		if (forceStatic) {
			// 不做处理，直接使用静态
		} else if (gifCount > 9) {
			forceStatic = true;
		}

		// reset rewinds the matcher for the real pass. The text has not changed in between, so the
		// match positions stay valid.
		matcher.reset();
		while (matcher.find()) {
			String faceFind = matcher.group();
			int start = matcher.start();
			int end = matcher.end();
			// Brackets inside a mention tag covered by an AtSpan (the edit-box path) are left
			// alone.
			AtSpan[] spans = message.getSpans(start, end, AtSpan.class);
			if (null != spans && spans.length > 0) {
				continue;
			}
			Drawable drawable = this.getImageDrawable(faceFind, forceStatic);

			if (null != drawable) {
				// -1 means no height was given, so the small face dimension in pixels is used. The
				// new h then carries over to later matches.
				if (h == -1) {
					h = context.getResources().getDimensionPixelSize(
							R.dimen.solrofen_face_img_w_small);
				}
				// Bounds are always a width × width square; the height h goes to the span
				// separately.
				drawable.setBounds(0, 0, width, width);
				// The span type follows the drawable type. A drawable of any other type gets no
				// span, and the name stays as text.
				if (drawable instanceof BitmapDrawable) {
					SizableImageSpan imageSpan = new SizableImageSpan(drawable,
							DynamicDrawableSpan.ALIGN_BOTTOM, h, spanWithGap);
					message.setSpan(imageSpan, matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (drawable instanceof GifDrawable) {
					GifSpan gifSpan = new GifSpan(context,
							(GifDrawable) drawable, view, h, spanWithGap);
					message.setSpan(gifSpan, matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Animated spans are recorded under the view's Context so
					// pauseAllAnimationSpans and resumeAllAnimationSpans can reach them. Without a
					// view they are not tracked.
					if (view != null) {
						addAnimationSpanToMap(view.getContext(), gifSpan);
					}
				} else if (drawable instanceof AnimationDrawable) {
					AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
					ApngSpan apngSpan = new ApngSpan(animationDrawable, view, h,
							spanWithGap);
					message.setSpan(apngSpan, matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					if (view != null) {
						addAnimationSpanToMap(view.getContext(), apngSpan);
					}
				}
			}
		}
	}

	private void decodeEmojiInText(Editable spannable, int transType, int h,
			boolean spanWithGap) {
		if (spannable == null || Utils.isNull(spannable.toString())) {
			return;
		}
		// This copy is used only in TEXT mode, where emoji are replaced by "[emoji]" while indices
		// still come from the unchanged original. In IMAGE mode spans go straight onto spannable
		// and the copy is dropped.
		Editable tempEditable = new SpannableStringBuilder(spannable);
		List<Integer> lenList = new ArrayList<Integer>();
		int len = spannable.length();
		byte[] bs = new byte[4];
		for (int i = 0; i < len; i++) {
			char ch = spannable.charAt(i);
			if (ch == 169 || ch == 174) {// © ®
				StringBuffer sb = new StringBuffer();
				bs[0] = (byte) (ch & 0xFF);
				// Masking with 0x0F after the shift makes the sign extension of the signed byte
				// harmless, so each nibble picks one uppercase hex digit.
				sb.append(HEXSTR.charAt((bs[0] >> 4) & 0x0F));
				sb.append(HEXSTR.charAt(bs[0] & 0x0F));
				String emoji = sb.toString();
				doReplace(spannable, tempEditable, lenList, emoji, i, i + 1,
						transType, h, spanWithGap);
			} else {
				// A BMP char whose high byte is 0x20, 0x21, 0x23–0x27, 0x29, 0x2B, 0x30 or 0x32
				// gets a four-digit key. Example: U+2600 gives "2600".
				bs[0] = (byte) ((ch >> 8) & 0xFF);
				bs[1] = (byte) (ch & 0xFF);
				if (bs[0] == 32 || bs[0] == 33 || bs[0] == 35 || bs[0] == 36
						|| bs[0] == 37 || bs[0] == 38 || bs[0] == 39
						|| bs[0] == 41 || bs[0] == 43 || bs[0] == 48
						|| bs[0] == 50) {
					StringBuffer sb = new StringBuffer();
					sb.append(HEXSTR.charAt((bs[0] >> 4) & 0x0F));
					sb.append(HEXSTR.charAt(bs[0] & 0x0F));
					sb.append(HEXSTR.charAt((bs[1] >> 4) & 0x0F));
					sb.append(HEXSTR.charAt(bs[1] & 0x0F));
					String emoji = sb.toString();

					// Only keys present in the emoji index are replaced. A U+FE0F right after is
					// swallowed into the same range, and i skips past it.
					if (mapEmojiPos.indexOfKey(emoji.hashCode()) >= 0) {
						int offset = 0;
						if (i < len - 1) {
							char charNext = spannable.charAt(i + 1);
							if (charNext == '\uFE0F') {// 变体选择符[FE0F]，一并替换
								offset = 1;
							}
						}

						doReplace(spannable, tempEditable, lenList, emoji, i,
								i + 1 + offset, transType, h, spanWithGap);
						i += offset;
						continue;
					}
				}

				// Two-char sequences need a following char, so the last char of the text is never
				// tried as their start.
				if (i != len - 1) {
					char charNext = spannable.charAt(i + 1);
					bs[0] = (byte) ((ch >> 8) & 0xFF);
					bs[1] = (byte) (ch & 0xFF);
					bs[2] = (byte) ((charNext >> 8) & 0xFF);
					bs[3] = (byte) (charNext & 0xFF);

					// 55356 is 0xD83C, and a following DDE0–DDFF makes a regional indicator; i <
					// len - 3 ensures two full pairs can be read. When the next pair is one too,
					// the four units form a 16-digit key, for example "D83CDDE6D83CDDE8".
					if (ch == 55356 && ((charNext & 0xFFe0) == 0xDDe0)
							&& i < len - 3) {
						// 区域指示符[D83C][DDE0-DDFF]，两个连在一起组成一个国旗
						byte[] subBs = new byte[4];
						char charSub = spannable.charAt(i + 2);
						char charSubNext = spannable.charAt(i + 3);
						subBs[0] = (byte) ((charSub >> 8) & 0xFF);
						subBs[1] = (byte) (charSub & 0xFF);
						subBs[2] = (byte) ((charSubNext >> 8) & 0xFF);
						subBs[3] = (byte) (charSubNext & 0xFF);

						if (charSub == 55356 && ((charSubNext & 0xffe0) == 0xdde0)) {
							StringBuffer sb = new StringBuffer();
							sb.append(HEXSTR.charAt((bs[0] >> 4) & 0x0F));
							sb.append(HEXSTR.charAt(bs[0] & 0x0F));
							sb.append(HEXSTR.charAt((bs[1] >> 4) & 0x0F));
							sb.append(HEXSTR.charAt(bs[1] & 0x0F));
							sb.append(HEXSTR.charAt((bs[2] >> 4) & 0x0F));
							sb.append(HEXSTR.charAt(bs[2] & 0x0F));
							sb.append(HEXSTR.charAt((bs[3] >> 4) & 0x0F));
							sb.append(HEXSTR.charAt(bs[3] & 0x0F));

							sb.append(HEXSTR.charAt((subBs[0] >> 4) & 0x0F));
							sb.append(HEXSTR.charAt(subBs[0] & 0x0F));
							sb.append(HEXSTR.charAt((subBs[1] >> 4) & 0x0F));
							sb.append(HEXSTR.charAt(subBs[1] & 0x0F));
							sb.append(HEXSTR.charAt((subBs[2] >> 4) & 0x0F));
							sb.append(HEXSTR.charAt(subBs[2] & 0x0F));
							sb.append(HEXSTR.charAt((subBs[3] >> 4) & 0x0F));
							sb.append(HEXSTR.charAt(subBs[3] & 0x0F));

							String emoji = sb.toString();

							// On success all four units are covered and i jumps 3 ahead. Otherwise
							// the first pair falls through to the single-pair test below.
							if (doReplace(spannable, tempEditable, lenList,
									emoji, i, i + 4, transType, h, spanWithGap)) {
								i += 3;
								continue;
							}
						}
					}

					// An eight-digit key comes from either a high surrogate (D800–DBFF) followed
					// by a low one (DC00–DFFF), or '#' or a digit followed by U+20E3. Example: '1'
					// + U+20E3 gives "003120E3".
					if (((byte) (bs[0] & 0xfc) == (byte) 0xd8 && (byte) (bs[2] & 0xfc) == (byte) 0xdc)
							|| (bs[0] == 0 && (bs[1] == '#' || bs[1] >= '0' && bs[1] <= '9') && charNext == '\u20E3')) {
						StringBuffer sb = new StringBuffer();
						sb.append(HEXSTR.charAt((bs[0] >> 4) & 0x0F));
						sb.append(HEXSTR.charAt(bs[0] & 0x0F));
						sb.append(HEXSTR.charAt((bs[1] >> 4) & 0x0F));
						sb.append(HEXSTR.charAt(bs[1] & 0x0F));
						sb.append(HEXSTR.charAt((bs[2] >> 4) & 0x0F));
						sb.append(HEXSTR.charAt(bs[2] & 0x0F));
						sb.append(HEXSTR.charAt((bs[3] >> 4) & 0x0F));
						sb.append(HEXSTR.charAt(bs[3] & 0x0F));
						String emoji = sb.toString();
						int offset = 0;
						// A variation selector right after the pair joins the replaced range.
						if (i < len - 2) {
							char charNext2 = spannable.charAt(i + 2);
							if (charNext2 == '\uFE0F') {// 变体选择符[FE0F]，一并替换
								offset = 1;
							}
						}
						if (doReplace(spannable, tempEditable, lenList, emoji,
								i, i + 2 + offset, transType, h, spanWithGap)) {
							// Skips the second unit and the selector, if any. On failure i
							// advances by one only, so the following char is examined next.
							i += offset + 1;
						}
					}
				}
			}
		}

		// In TEXT mode the original is replaced by the copy holding the "[emoji]" placeholders.
		if (transType == TEXT) {
			spannable.clear();
			spannable.append(tempEditable);
		}
	}

	/**
	 * 替换工具类
	 *
	 * @param resultCS
	 *            返回替换后的CharSequence
	 * @param tempResultCS
	 *            临时的存储替换后的CharSequence
	 * @param lenList
	 *            记录已替换字符的长度
	 * @param emoji
	 *            表情的key
	 * @param start
	 *            替换开始的位置
	 * @param end
	 *            替换结束的位置
	 * @param transType
	 *            转换类型
	 * @param h
	 *            SpannedSize的高度
	 * @param spanWithGap
	 *            传给图片span
	 * @return 是否成功替换
	 */
	private boolean doReplace(Editable resultCS, Editable tempResultCS,
							  List<Integer> lenList, String emoji, int start, int end,
							  int transType, int h, boolean spanWithGap) {
		// Returns false when no drawable exists for the key, leaving both texts untouched.
		boolean ret;

		// Emoji are always looked up in their animated-allowed form.
		Drawable d = getImageDrawable(emoji, false);
		if (d == null) {
			ret = false;
		} else {
			if (transType == IMAGE) {
				if (h == -1) {
					h = context.getResources().getDimensionPixelSize(
							R.dimen.solrofen_face_img_w_small);
				}
				d.setBounds(0, 0, width, width);
				SizableImageSpan imageSpan = new SizableImageSpan(d,
						DynamicDrawableSpan.ALIGN_BOTTOM, h, spanWithGap);
				resultCS.setSpan(imageSpan, start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				// start and end refer to the original text, but each earlier replacement turned a
				// run of lenList[k] chars into EMOJI_LEN chars. The shift is therefore count ×
				// EMOJI_LEN minus the sum of replaced lengths. Example: a 2-char emoji at 3, then
				// one at 6, gives second start = 6 - 2 + 7 = 11.
				int replaceLen = end - start;
				int totalLen = 0;
				for (int i = 0; i < lenList.size(); i++) {
					totalLen += lenList.get(i);
				}
				start = start - totalLen + lenList.size() * EMOJI_LEN;
				end = start + replaceLen;
				tempResultCS.replace(start, end, REPLACE_EMOJI);
				// Recorded so later calls in the same pass shift correctly. The list lives for one
				// call of decodeEmojiInText.
				lenList.add(replaceLen);
			}

			ret = true;
		}

		return ret;
	}

	@Override
	public Drawable getImageDrawable(String emoji, boolean forceStatic) {
		Drawable d = null;
		// A null or empty key gives null.
		if (emoji != null && !"".equals(emoji)) {
			// The static form is cached under the key plus ".png", so the static and animated
			// forms of one face are separate entries.
			if (forceStatic) {
				d = emojiCache.get(emoji + ".png");
			} else {
				d = emojiCache.get(emoji);
			}

			if (d == null) {
				d = getLocalDrawable(emoji, forceStatic);
				// Only found drawables are cached, so a missing face is looked up on disk again on
				// every call.
				if (d != null) {
					if (forceStatic) {
						emojiCache.put(emoji + ".png", d);
					} else {
						emojiCache.put(emoji, d);
					}
				}
			} else if (d instanceof CloneableaAnimationDrawable) {
				d = ((CloneableaAnimationDrawable) d).clone();
			}
		}

		return d;
	}

	@Override
	public String getEmojiFileName(String emojiKey, String mimeTypeExt) {
		// Keys are matched by String.hashCode. The result is "<position>.<ext>", for example 12
		// with "png" gives "12.png", or null for an unknown key. Locale.US keeps the digits ASCII.
		int[] pos = mapEmojiPos.get(emojiKey.hashCode());
		return (null == pos) ? null : String.format(Locale.US, "%d.%s", pos[0],
				mimeTypeExt);
	}

	public boolean containEmoji(String emoji) {
		if(!TextUtils.isEmpty(emoji)) {
			// Index keys use uppercase hex, so "a9" matches the entry for "A9".
			String emojiUpperCase = emoji.toUpperCase();
			return this.mapEmojiPos.get(emojiUpperCase.hashCode()) != null;
		}
		return false;
	}

	private Drawable getLocalDrawable(String emoji, boolean forceStatic) {
		// Ensures the index and the custom map exist. After the first load, only the custom-map
		// check is repeated.
		loadEmoji();

		Drawable d = null;
		// When custom emoticons are configured they are the only source, and the built-in files
		// are not tried.
		if (customizeEmojiMap != null) {
			d = getCustomizedDrawable(emoji);
		} else {
			try {
				// Static requests prefer png, then apng, then gif. Animated requests prefer apng,
				// then gif, then png. Exceptions are logged and yield null.
				if (forceStatic) {
					d = getPngDrawable(emoji);
					if (d == null) {
						d = getApngDrawable(emoji);
					}
					if (d == null) {
						d = getGifDrawable(emoji);
					}
				} else {
					d = getApngDrawable(emoji);
					if (d == null) {
						d = getGifDrawable(emoji);
					}
					if (d == null) {
						d = getPngDrawable(emoji);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return d;
	}

	@Nullable
	private Drawable getCustomizedDrawable(String emoji) {
		String emojiPath = customizeEmojiMap.get(emoji);
		if (emojiPath != null) {
			// A path with the asset scheme prefix is opened from the app's assets after the prefix
			// is removed. Any other path is read as a file and yields null if it does not exist.
			if (emojiPath.startsWith(Scheme.ASSET.toString())) {
				AssetManager assets = context.getAssets();
				InputStream is = null;
				try {
					is = assets.open(emojiPath.replace(
							Scheme.ASSET.toString(), ""));
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					return new BitmapDrawable(context.getResources(), bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (null != is) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				final File imageFile = new File(emojiPath);
				if (imageFile.exists()) {
					return new BitmapDrawable(context.getResources(),
							BitmapFactory.decodeFile(imageFile
									.getAbsolutePath()));
				}
			}
		}
		return null;
	}

	private Drawable getPngDrawable(String emoji) {
		// The file name comes from the emoji index, so files are named by position number, not by
		// key.
		String emojiName = getEmojiFileName(emoji, "png");
		final File imageFile = fileHandler.getFilePathByType(IFileHandler.DataDir.EMOJI,
				emojiName);
		return imageFile.exists() ? new BitmapDrawable(context.getResources(),
				BitmapFactory.decodeFile(imageFile.getAbsolutePath())) : null;
	}

	private Drawable getGifDrawable(String emoji) {
		String emojiName = getEmojiFileName(emoji, "gif");
		try {
			final File imageFile = fileHandler.getFilePathByType(
					IFileHandler.DataDir.EMOJI, emojiName);
			if (imageFile.exists()) {
				// GIFs are decoded at the face width. A failure is logged through Utils.debug and
				// gives null.
				return new GifDrawable(new FileInputStream(imageFile),
						emojiName, width);
			}
		} catch (Exception e1) {
			Utils.debug("getLocalDrawable e1 : " + e1.getMessage());
		}
		return null;
	}

	private Drawable getApngDrawable(String emoji) {
		String emojiName = getEmojiFileName(emoji, "apng");
		try {
			final File imageFile = fileHandler.getFilePathByType(
					IFileHandler.DataDir.EMOJI, emojiName);
			if (imageFile.exists()) {
				// Decoded through PngAndroid.readDrawable. A failure to read is logged and gives
				// null.
				return PngAndroid.readDrawable(context, new FileInputStream(
						imageFile));
			}
		} catch (Exception e1) {
			Utils.debug("getLocalDrawable e1 : " + e1.getMessage());
		}
		return null;
	}

	@Override
	public void loadEmoji() {
		// The index is loaded once. mapEmojiPos is set before reading, so a failed or partial read
		// is not retried and keeps the entries read so far.
		if (mapEmojiPos == null) {
			mapEmojiPos = new SparseArray<int[]>(900);
			AssetManager assets = context.getAssets();
			InputStream is = null;
			InputStreamReader isr = null;
			BufferedReader br = null;
			try {
				is = assets.open("emoji_ini");
				isr = new InputStreamReader(is);
				br = new BufferedReader(isr);
				String line = null;
				int i;
				do {
					line = br.readLine();
					if (line != null && (i = line.indexOf('=')) != 0) {
						String value = line.substring(i + 1);
						mapEmojiPos.put(line.substring(0, i).hashCode(),
								new int[]{Integer.parseInt(value)});
					}
				} while (line != null);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (isr != null) {
					try {
						isr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// While the map is null, each call checks again until the SDK reports at least one small
		// emoticon tab; after that the map is never rebuilt. A later entry with the same name
		// overwrites an earlier one.
		if (customizeEmojiMap == null) {
			CGSDKInternal cgsdkInternal = CGSDKClientImpl.getInternalInstance();
			EmoticonHandler emoticonHandler = cgsdkInternal.getEmoticonHandler();
			if (emoticonHandler != null) {
				List<EmoticonHandler.EmoticonTab<EmoticonHandler.SmallEmotionData>> smallEmoticons = emoticonHandler.getSmallEmoticons();
				if (smallEmoticons != null && smallEmoticons.size() > 0) {
					customizeEmojiMap = new HashMap<String, String>();
					for (EmoticonHandler.EmoticonTab<EmoticonHandler.SmallEmotionData> smallEmoticonTab : smallEmoticons) {
						List<EmoticonHandler.SmallEmotionData> emoticonDatas = smallEmoticonTab.getEmoticonDatas();
						if (emoticonDatas != null) {
							for (EmoticonHandler.SmallEmotionData emoticonData : emoticonDatas) {
								customizeEmojiMap.put(emoticonData.getName(), emoticonData.getIconPath());
							}
						}
					}
				}
			}
		}
	}

	// ------------------------- pause resume --------------------- ////
	private Map<Context, Set<AnimationSpan>> animationSpanMap = new WeakHashMap<Context, Set<AnimationSpan>>();

	/**
	 * Creates the set for a Context on first use. Spans added for the same Context collect there
	 * until the pause and resume calls act on them.
	 */
	private void addAnimationSpanToMap(Context c, AnimationSpan animationSpan) {
		Set<AnimationSpan> spanSet = animationSpanMap.get(c);
		if (null == spanSet) {
			spanSet = new WeakHashSet<AnimationSpan>();
			animationSpanMap.put(c, spanSet);
		}
		spanSet.add(animationSpan);
	}

	/**
	 * Resumes every span registered under this Context. Any exception while iterating is logged,
	 * and the remaining spans are skipped.
	 */
	public void resumeAllAnimationSpans(Context context) {
		try {
			Set<AnimationSpan> animationSpans = animationSpanMap.get(context);
			if (null != animationSpans) {
				for (AnimationSpan animationSpan : animationSpans) {
					animationSpan.resume();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counterpart of resumeAllAnimationSpans, with the same lookup and the same error handling.
	 */
	public void pauseAllAnimationSpans(Context context) {
		try {
			Set<AnimationSpan> animationSpans = animationSpanMap.get(context);
			if (null != animationSpans) {
				for (AnimationSpan animationSpan : animationSpans) {
					animationSpan.pause();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
