package com.galridor.listener;

/**
 * Callback type held by PushThread.
 */
public interface PushCallback {
}
