// Stand-in for the phone's image decoder under Robolectric's default (legacy) graphics, which decodes
// no image from a file descriptor (ImageView.setImageURI of a file): the file is read as a stream,
// as the legacy decoder does read streams. Under native graphics the real decoder runs.
package host;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowNativeImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

@Implements(value = ImageDecoder.class, shadowPicker = ShadowPhoneImageDecoder.Picker.class, isInAndroidSdk = false)
public class ShadowPhoneImageDecoder extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
        return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
    }

    public static class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowPhoneImageDecoder.class, ShadowNativeImageDecoder.class);
        }
    }
}
