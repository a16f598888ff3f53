package com.qualatec.daddygowhere.ui.adapter;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Drops emoji (and the joiners and selectors that build them) from typed or pasted text; all other
 * characters, Chinese included, pass.
 */
public class NoneEmojiInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		SpannableStringBuilder kept = null;
		int i = start;
		while (i < end) {
			int cp = Character.codePointAt(source, i);
			int next = i + Character.charCount(cp);
			if (next > end) {
				// A lone high surrogate at the end of the range.
				cp = source.charAt(i);
				next = i + 1;
			}
			if (isEmoji(cp)) {
				if (kept == null) {
					kept = new SpannableStringBuilder();
					kept.append(source, start, i);
				}
			} else if (kept != null) {
				kept.append(source, i, next);
			}
			i = next;
		}
		if (kept == null) {
			// null keeps the input as it is.
			return null;
		}
		return kept;
	}

	private static boolean isEmoji(int cp) {
		return (cp >= 0x1F000 && cp <= 0x1FAFF)      // emoticons, pictographs, transport, flags
				|| (cp >= 0x2600 && cp <= 0x27BF)    // misc symbols and dingbats
				|| (cp >= 0x2B00 && cp <= 0x2BFF)    // stars, arrows, squares
				|| (cp >= 0xE0020 && cp <= 0xE007F)  // tag characters of flag sequences
				|| (cp >= 0xFE00 && cp <= 0xFE0F)    // variation selectors
				|| cp == 0x200D || cp == 0x20E3       // zero-width joiner, keycap
				|| cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299
				|| cp == 0x00A9 || cp == 0x00AE || cp == 0x203C || cp == 0x2049 || cp == 0x2122;
	}
}
