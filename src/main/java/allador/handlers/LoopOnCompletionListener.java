/*
 * Rewinds a player to its start when playback completes, ready to replay.
 */
package allador.handlers;

import android.media.MediaPlayer;

public final class LoopOnCompletionListener implements MediaPlayer.OnCompletionListener {
    @Override
    public void onCompletion(MediaPlayer player) {
        player.seekTo(0);
    }
}
