/*
 * Declares the calls a controller view makes on whatever hosts the video: playback start, pause
 * and seek, position, duration and buffer queries, and switching full screen on and off.
 */
package com.belvofen.hust.bantinthoitiet;

/**
 * What VideoControllerView drives: the player's playback, and the screen's full-screen mode.
 */
public interface MediaPlayerControl
{
	void start();

	void pause();

	int getDuration();

	int getCurrentPosition();

	void seekTo(int pos);

	boolean isPlaying();

	int getBufferPercentage();

	boolean canPause();

	/** Enters full screen. */
	void zoomOutScreen();

	/** Leaves full screen. */
	void zoomInScreen();
}
