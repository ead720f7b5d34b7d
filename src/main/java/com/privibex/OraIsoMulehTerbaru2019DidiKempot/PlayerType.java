/*
 * STREAM is its only value.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

/**
 * How the player gets its tracks.
 */
public enum PlayerType {
    STREAM
}
