/*
 * Draws a numeric string such as a percentage with picture glyphs instead of font text: setText
 * wraps the string in a SpannableString and replaces each digit or '%' with an ImageSpan of a
 * matching drawable before handing it to TextView.
 */
package com.qualatec.daddygowhere.ui.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.qualatec.dadwheregoing.R;

public class PercentTextView extends TextView {

	public PercentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Shows digits and '%' as image glyphs
	public void setText(String text) {
		SpannableString ss = new SpannableString(text);
		// Each span covers exactly one character [i, i+1): "45%" gets spans at 0, 1 and 2. A span
		// object can cover only one range, so each character gets a new one. text must not be null.
		for (int i = 0; i < text.length(); i++) {
			switch (text.charAt(i)) {
			case '0':
				ss.setSpan(new ImageSpan(getContext(), R.drawable.percent_0), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case '1':
				ss.setSpan(new ImageSpan(getContext(), R.drawable.percent_1), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case '2':
				ss.setSpan(new ImageSpan(getContext(), R.drawable.percent_2), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case '3':
				ss.setSpan(new ImageSpan(getContext(), R.drawable.percent_3), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case '4':
				ss.setSpan(new ImageSpan(getContext(), R.drawable.percent_4), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case '5':
				ss.setSpan(new ImageSpan(getContext(), R.drawable.percent_5), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case '6':
				ss.setSpan(new ImageSpan(getContext(), R.drawable.percent_6), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case '7':
				ss.setSpan(new ImageSpan(getContext(), R.drawable.percent_7), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case '8':
				ss.setSpan(new ImageSpan(getContext(), R.drawable.percent_8), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case '9':
				ss.setSpan(new ImageSpan(getContext(), R.drawable.percent_9), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case '%':
				// '%' maps to percent_a, not to a drawable named after the character.
				ss.setSpan(new ImageSpan(getContext(), R.drawable.percent_a), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			default:
				// Any other character gets no span and is drawn as ordinary text, so "4.5%" shows
				// the '.' in the view's font.
				break;
			}
		}
		// The spans make each covered character render as its image, while the underlying text
		// stays the same string.
		super.setText(ss);
	}

}
