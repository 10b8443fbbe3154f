/*
 * Plays sound resources, each on its own MediaPlayer, and keeps them in a set so they can be
 * checked or stopped together. A player that completes removes itself from the set, then stops and
 * releases. stopAll stops and releases the rest and empties the set.
 */
package br.com.valvoza.mobistar.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import java.util.HashSet;
import java.util.Iterator;

public final class SoundPlayerManager {
  private final HashSet<MediaPlayer> players = new HashSet<MediaPlayer>();
  private final static void releasePlayer(SoundPlayerManager manager, MediaPlayer player) {
    manager.players.remove(player);
    player.stop();
    player.release();
  }

  public final boolean isAnyPlaying() {
    if (this.players.size() > 0) {
      Iterator iterator = this.players.iterator();

      while(iterator.hasNext()) {
        MediaPlayer player = (MediaPlayer) iterator.next();
        if (player.isPlaying()) {
          return true;
        }
      }
    }

    return false;
  }

  public final void playSound(Context context, int resId, int seek, boolean isLooping) {
    try {
      // create returns null on failure; the exception that follows is swallowed, so nothing plays
      // and nothing is tracked.
      MediaPlayer mp = MediaPlayer.create(context, resId);
      SoundPlayerManager manager = this;
      mp.setOnCompletionListener(new OnCompletionListener() {
        public final void onCompletion(MediaPlayer player) {
          SoundPlayerManager.releasePlayer(manager, player);
        }
      });
      // Playback starts first and then jumps to seek milliseconds. A looping player never
      // completes, so it stays in the set until stopAll.
      mp.start();
      this.players.add(mp);
      mp.seekTo(seek);
      mp.setLooping(isLooping);
    } catch (Exception e) {
    }

  }

  public final void stopAll() {
    try {
      Iterator iterator = this.players.iterator();

      while(iterator.hasNext()) {
        MediaPlayer player = (MediaPlayer)iterator.next();
        player.stop();
        player.release();
      }

      this.players.clear();
    } catch (Exception e) {
    }

  }
}
