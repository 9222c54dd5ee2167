package ge.mobility.weather.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Sets the typeface that Utils gives for a language: Typeface.NORMAL takes getFont, any other style
 * getBoldFont.
 */
public class TypefaceSpan extends MetricAffectingSpan {

	private Typeface typeface;

	public TypefaceSpan(Context context, String language, int style) {
		typeface = style == Typeface.NORMAL ? Utils.getFont(context, language) : Utils.getBoldFont(context, language);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		paint.setTypeface(typeface);
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		paint.setTypeface(typeface);
	}

}
