package me.torrenor.mobilecg.util;

import android.text.SpannableStringBuilder;

public class EditableAccomodatingLatinIMETypeNullIssues extends SpannableStringBuilder {
	/**
	 * A single 0x9f character kept in the buffer after a deletion, so there is always text to
	 * delete.
	 */
	public static CharSequence ONE_UNPROCESSED_CHARACTER = new StringBuffer().append((char) 0x9f);

	EditableAccomodatingLatinIMETypeNullIssues(CharSequence source) {
		super(source);
	}

	/**
	 * An insertion replaces the whole content with the inserted text. A
	 * deletion replaces the whole content with the phantom 0x9f character, so
	 * that deletion callbacks keep arriving. Any other change is applied as is.
	 */
	@Override
	public SpannableStringBuilder replace(int spannableStringStart, int spannableStringEnd,
			CharSequence replacementSequence, int replacementStart, int replacementEnd) {
		SpannableStringBuilder spannableStringBuilder = null;
		// Inserted text wipes the whole buffer first, so only the latest insertion remains.
		if (replacementEnd > replacementStart) {
			super.replace(0, length(), "", 0, 0);
			spannableStringBuilder = super.replace(0, 0, replacementSequence, replacementStart, replacementEnd);
		} else if (spannableStringEnd > spannableStringStart) {
			super.replace(0, length(), "", 0, 0);
			spannableStringBuilder = super.replace(0, 0, ONE_UNPROCESSED_CHARACTER, 0, 1);
		} else {
			spannableStringBuilder = super.replace(spannableStringStart, spannableStringEnd, replacementSequence, replacementStart, replacementEnd);
		}

		return spannableStringBuilder;
	}
}
