package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.os.AsyncTask;

/**
 * A lookup of a track's details, run off the main thread; each kind hands its result to its own
 * listener.
 */
public abstract class MetadataTask<Params> extends AsyncTask<Params, Void, Void> {
}
