// Stand-in for the Opus voice-note player: one shared player, a(path) plays a file through
// android.media.MediaPlayer and g() stops it.
package top.oply.opuslib;

import android.media.MediaPlayer;

import java.io.IOException;

public class c_2 {
    private static final c_2 instance = new c_2();
    private MediaPlayer player;

    public static c_2 i() {
        return instance;
    }

    public void a(String path) throws IOException {
        g();
        player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        player.start();
    }

    public void g() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

}
