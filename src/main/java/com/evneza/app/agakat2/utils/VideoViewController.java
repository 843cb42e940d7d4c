/*
 * Drives a VideoView for one clip. It sets the URL, shows a loading view until the player is
 * ready, applies looping and the mute setting, and shows a controls overlay except while the clip
 * plays. currentState and targetState form a small state machine: currentState holds pauseState
 * while the clip plays and playState while it is ready but not playing. targetState records a
 * request made before preparation, so onPrepared can start or stop playback. Play requests need
 * network connectivity.
 */
package com.evneza.app.agakat2.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.evneza.app.agakat2.R;
import com.evneza.app.dsglib.ConnectionManager;

public class VideoViewController implements MediaPlayer.OnCompletionListener, MediaPlayer
        .OnPreparedListener {

    private int unmutedIcon;
    private boolean muted;
    private VideoView videoView;
    private View controlsView;
    private View loadingView;
    private int mutedIcon;
    private boolean looping;
    private ImageView muteButton;
    private MediaPlayer mediaPlayer;
    /**
     * Posted by onPrepared with a 250 ms delay; pause and stop cancel it, so a queued start cannot
     * run after them.
     */
    private final Runnable delayedPlay = new Runnable() {
        @Override
        public void run() {
            play();
        }
    };

    public VideoViewController(VideoView videoView, View controlsView, View loadingView,
                               ImageView muteButton, String videoUrl, boolean looping, boolean muted) {
        this.videoView = videoView;
        this.controlsView = controlsView;
        this.loadingView = loadingView;
        this.muteButton = muteButton;
        mutedIcon = R.drawable.player_mute_fg;
        unmutedIcon = R.drawable.player_mute_active_fg;
        this.looping = looping;
        this.muted = muted;
        // The initial icon reflects the mute flag passed in.
        muteButton.setImageResource(this.muted ? mutedIcon : unmutedIcon);
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean muted = !VideoViewController.this.muted;
                if (VideoViewController.this.muted != muted) {
                    VideoViewController.this.muted = muted;
                    // Before preparation there is no player yet; onPrepared applies the stored
                    // flag then.
                    if (VideoViewController.this.mediaPlayer != null) {
                        // MediaPlayer volume runs from 0 to 1, so this is either silent or full.
                        int volume = VideoViewController.this.muted ? 0 : 1;
                        VideoViewController.this.mediaPlayer.setVolume(volume, volume);
                    }
                    if (VideoViewController.this.muteButton != null) {
                        VideoViewController.this.muteButton.setImageResource(VideoViewController.this
                                .muted ? VideoViewController.this.mutedIcon : VideoViewController
                                .this.unmutedIcon);
                    }
                }
            }
        });
        videoView.setOnCompletionListener(this);
        videoView.setVideoPath(videoUrl);
        videoView.setOnPreparedListener(this);
    }

    private int idleState = 0, playState = 1;
    public int pauseState = 2;
    private int stopState = 3;
    /**
     * Both start idle with a playState target, so a prepared clip waits for a play call instead of
     * starting by itself.
     */
    public int currentState = idleState, targetState = playState;

    /**
     * Chooses by the current state once the player is ready, and by the pending target before
     * then; before preparation, each call flips whether onPrepared will start the clip.
     */
    public final void togglePlayback() {
        if (currentState == pauseState) {
            pause();
        } else if (currentState == playState) {
            play();
        } else if (targetState == pauseState) {
            pause();
        } else if (targetState == playState) {
            play();
        }
    }

    public final void play() {
        if (ConnectionManager.isConnected()) {
            // Marks a start as wanted; if the player is not ready yet, onPrepared sees pauseState
            // and starts the clip shortly after.
            targetState = pauseState;
            if (currentState == idleState) {
                loadingView.setVisibility(View.VISIBLE);
            }
            videoView.setVisibility(View.VISIBLE);
            if (currentState == playState) {
                controlsView.setVisibility(View.INVISIBLE);
                mediaPlayer.start();
                currentState = targetState;
                // After a start, a looping clip keeps targetState at pauseState, while a one-shot
                // clip sets it back to playState.
                targetState = looping ? pauseState : playState;
            }
        }
    }

    public final void pause() {
        // Also clears any pending start, so a pause before preparation leaves the clip ready but
        // not playing.
        targetState = playState;
        Handler handler = videoView.getHandler();
        if (handler != null) {
            handler.removeCallbacks(delayedPlay);
        }
        if (currentState == pauseState) {
            controlsView.setVisibility(View.VISIBLE);
            videoView.pause();
            currentState = targetState;
        }
    }

    public final void stop() {
        targetState = stopState;
        Handler handler = videoView.getHandler();
        if (handler != null) {
            handler.removeCallbacks(delayedPlay);
        }
        // Only a ready or playing clip is stopped here; if it is still preparing, onPrepared calls
        // stop because targetState is now stopState.
        if (currentState == pauseState || currentState == playState) {
            controlsView.setVisibility(View.VISIBLE);
            videoView.stopPlayback();
            currentState = targetState;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only a clip that is not looping resets to the ready state with the controls shown, so
        // the next toggle replays it.
        if (!mp.isLooping()) {
            currentState = targetState = playState;
            controlsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer = mp;
        mp.setLooping(looping);
        int volume = muted ? 0 : 1;
        mp.setVolume(volume, volume);
        loadingView.setVisibility(View.GONE);
        // The player is now ready. A stop requested while preparing is carried out at once, and a
        // requested play after 250 ms.
        currentState = playState;
        if (targetState == stopState) {
            stop();
        } else if (targetState == pauseState) {
            videoView.postDelayed(delayedPlay, 250);
        }
    }
}
