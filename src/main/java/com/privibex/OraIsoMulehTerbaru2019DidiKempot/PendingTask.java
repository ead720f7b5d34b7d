package com.privibex.OraIsoMulehTerbaru2019DidiKempot;
public interface PendingTask { interface StatusListener { void onStatusChanged(String uri, CacheItem.CacheState state);} }
