package com.privibex.OraIsoMulehTerbaru2019DidiKempot;
public class CacheItem { public enum CacheState {NONE,QUEUED,DOWNLOADING,DOWNLOADED,CANCELLED,ERROR,READY,PLAYING,STREAMING,STOPPED,PAUSED} public boolean pinned; public String filename; public CacheState state; public static CacheItem empty(){return null;} }
