/*
 * Lists the stages a playlist passes through while loading, expanding and saving, with error
 * outcomes for all three phases and cancelled outcomes for loading and expanding.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

/**
 * The state a playlist manager persists in its preferences, so screens can query it by name.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
