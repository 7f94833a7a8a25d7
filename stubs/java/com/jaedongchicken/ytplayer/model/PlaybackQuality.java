package com.jaedongchicken.ytplayer.model;

/** Stand-in for the ytplayer library's PlaybackQuality: the YouTube player's quality names. */
public enum PlaybackQuality {
    /**
     * YouTube's player also names large, hd720 and higher qualities, which are not listed here.
     */
    small,
    medium
}
