// Stand-in for the cocos2d-x engine library's native side: answers AppActivity's native methods under Robolectric.
package host;

import org.cocos2dx.javascript.AppActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(value = AppActivity.class, isInAndroidSdk = false)
public class ShadowAppActivity extends ShadowActivity {

    /** The main scene is laid out in landscape. */
    @Implementation
    protected static boolean nativeIsLandScape() {
        return true;
    }

    @Implementation
    protected static boolean nativeIsDebug() {
        return false;
    }
}
