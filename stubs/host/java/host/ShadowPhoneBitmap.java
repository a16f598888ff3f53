// Stand-in for the phone's bitmap copies under Robolectric's default (legacy) graphics, whose decoded
// and copied bitmaps report no alpha: a copy holding a pixel that is not opaque has alpha, as the
// phone's copy of a decoded PNG with transparent parts has. Under native graphics the real copy runs.
package host;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowNativeBitmap;

@Implements(value = Bitmap.class, shadowPicker = ShadowPhoneBitmap.Picker.class, isInAndroidSdk = false)
public class ShadowPhoneBitmap extends ShadowLegacyBitmap {

    @Implementation
    protected Bitmap copy(Bitmap.Config config, boolean isMutable) {
        Bitmap copy = super.copy(config, isMutable);
        boolean seeThrough = hasAlpha();
        if (!seeThrough) {
            int[] pixels = new int[getWidth() * getHeight()];
            copy.getPixels(pixels, 0, getWidth(), 0, 0, getWidth(), getHeight());
            for (int i = 0; i < pixels.length && !seeThrough; i++) {
                seeThrough = pixels[i] >>> 24 != 0xff;
            }
        }
        copy.setHasAlpha(seeThrough);
        return copy;
    }

    public static class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowPhoneBitmap.class, ShadowNativeBitmap.class);
        }
    }
}
