// Stand-in for parts of the phone that Robolectric leaves out: its audio (every sound the app plays
// lasts one second) and the end of the app's process (System.exit ends the app, not the host's JVM).
package host;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.security.Permission;

public final class Phone {

    /** Thrown where the app calls System.exit: its process would end there. */
    public static class AppExit extends SecurityException {
        public final int status;

        AppExit(int status) {
            super("the app called System.exit(" + status + ")");
            this.status = status;
        }
    }

    /** Lets MediaPlayer play any data source the app names, for one second. */
    public static void audio() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
            // A looping sound's next round is scheduled at its restart and again after the end event, so
            // its rounds would double each second: the restart's one is dropped.
            info.scheduleEventAtOffset(1000, (player, shadow) -> {
                if (player.isLooping()) shadow.getHandler().removeMessages(ShadowMediaPlayer.MEDIA_EVENT);
            });
            return info;
        });
    }

    /** Turns the app's System.exit into an AppExit thrown at the call. */
    @SuppressWarnings("removal")
    public static synchronized void trapExit() {
        if (System.getSecurityManager() != null) return;
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new AppExit(status);
            }
        });
    }

    /** Lets System.exit end the JVM again (the test runner's own exit). */
    @SuppressWarnings("removal")
    public static synchronized void releaseExit() {
        System.setSecurityManager(null);
    }
}
