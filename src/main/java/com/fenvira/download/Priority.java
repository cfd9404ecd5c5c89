/*
 * Only constant is NORMAL; the request builder ignores the priority passed in.
 */
package com.fenvira.download;

/**
 * 下载优先级
 */
public enum Priority {
    NORMAL
}
