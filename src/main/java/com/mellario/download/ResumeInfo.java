package com.mellario.download;

import java.util.HashMap;
import java.util.Map;

/**
 * The resume log of one app read from appdownlog: one row per download thread.
 */
final class ResumeInfo {
    String version;
    int appSize;
    int rowCount;
    int downloadedBytes;
    /**
     * One entry per log row, keyed by download thread.
     */
    final Map<Integer, Integer> threadProgress = new HashMap<Integer, Integer>();
    int location;
}
