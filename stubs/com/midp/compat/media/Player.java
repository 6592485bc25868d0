package com.midp.compat.media;

/**
 * Stand-in for the device's media player: no sound device is rebuilt, start() only keeps that it plays.
 */
public class Player {

    public boolean playing;

    public Player(String name) {
    }

    public void start() {
        playing = true;
    }
}
