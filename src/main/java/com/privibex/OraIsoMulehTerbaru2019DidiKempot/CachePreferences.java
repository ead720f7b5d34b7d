package com.privibex.OraIsoMulehTerbaru2019DidiKempot;
public class CachePreferences { static boolean isKeepCached(){return false;} static boolean isAutoDownload(){return false;} static boolean isEnabled(){return false;} }
