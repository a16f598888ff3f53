// Stand-in for the phone's font renderer under Robolectric's default (legacy) graphics, which measures
// no font: text metrics in proportion to the text size, as a plain sans-serif font has them. Under
// native graphics (the start's screenshots) the real renderer answers.
package host;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowNativePaint;
import org.robolectric.shadows.ShadowPaint;

@Implements(value = Paint.class, shadowPicker = ShadowPhonePaint.Picker.class, isInAndroidSdk = false)
public class ShadowPhonePaint extends ShadowPaint {

    @Implementation
    protected float getFontMetrics(Paint.FontMetrics metrics) {
        float size = getTextSize();
        if (metrics != null) {
            metrics.top = -1.06f * size;
            metrics.ascent = -0.93f * size;
            metrics.descent = 0.24f * size;
            metrics.bottom = 0.27f * size;
            metrics.leading = 0;
        }
        return 1.17f * size;
    }

    public static class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowPhonePaint.class, ShadowNativePaint.class);
        }
    }
}
