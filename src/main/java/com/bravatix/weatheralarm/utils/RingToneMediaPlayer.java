/*
 * Plays a looping ringtone on the alarm stream from a path or URI string, falling back to the
 * system default alarm sound when that source cannot be read. The constructor decides once, from
 * the alarm stream volume, whether to play at all, and sets up the player. startPlay prepares it
 * asynchronously and starts it when ready, while stopPlay stops and releases it. With the alarm
 * volume at zero, no player is created and both methods return false.
 */
package com.bravatix.weatheralarm.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.util.Log;

import java.io.IOException;

public class RingToneMediaPlayer {

    MediaPlayer mediaPlayer;
    /**
     * Fixed at construction, so a later change to the alarm volume does not affect this object.
     */
    private boolean ringTonePlayOrNot;

    public RingToneMediaPlayer(Context context, String ringToneId) {

        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // 闹钟音量为0时不播放铃声
        if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
            ringTonePlayOrNot = true;
        } else
            ringTonePlayOrNot = false;
        if (ringTonePlayOrNot) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(ringToneId);
            } catch (IllegalArgumentException e) {
                Log.v("illegal Argument"
                        + " Error", e.toString());
            } catch (SecurityException e) {
                Log.v("Security Error", e.toString());
            } catch (IllegalStateException e) {
                Log.v("illegal State Error", e.toString());
            } catch (IOException e) {
                Log.v("IOException Error", e.toString());
                // 铃声文件丢失或不可读时，改放系统默认的闹钟铃声
                try {
                    // The fallback reuses the same player, so looping and the alarm stream type
                    // below still apply.
                    mediaPlayer.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                } catch (IOException defaultRingError) {
                    Log.v("IOException Error", defaultRingError.toString());
                }
            }

            // The stream type is set here, before prepareAsync in startPlay, because it only takes
            // effect if set before preparing.
            mediaPlayer.setLooping(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
        }
    }

    /**
     * Returns false in every case, so the result does not show whether playback began.
     */
    public boolean startPlay() {
        if (ringTonePlayOrNot) {
            // 准备完成后开始播放
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    try {
                        player.start();
                    } catch (IllegalArgumentException e) {
                        Log.v("illegal Argument" + " Error", e.toString());
                    } catch (SecurityException e) {
                        Log.v("Security Error", e.toString());
                    } catch (IllegalStateException e) {
                        Log.v("illegal State Error", e.toString());
                    } finally {
                        Log.v("Something Wrong.", "Dont Know What Happened.");

                    }
                }
            });
            try {
                // prepareAsync returns at once; playback starts later in onPrepared. The finally
                // blocks log on every call, not only when something goes wrong.
                mediaPlayer.prepareAsync();
            } catch (IllegalArgumentException e) {
            } catch (SecurityException e) {
                Log.v("3.Security Error", e.toString());
            } catch (IllegalStateException e) {
                Log.v("3.illegal State Error", e.toString());
            } finally {
                Log.v("3.Something Wrong.", "Dont Know What Happened.");

            }
            return false;
        } else
            return false;
    }

    public boolean stopPlay() {
        if (ringTonePlayOrNot) {
            // After release this player cannot play again; a new RingToneMediaPlayer is needed to
            // ring again.
            mediaPlayer.stop();
            mediaPlayer.release();
            return true;
        } else
            return false;
    }

}
