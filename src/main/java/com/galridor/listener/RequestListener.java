/*
 * Empty marker interface with no methods; RequestFinishListener extends it to add its String
 * callbacks.
 */
package com.galridor.listener;

public interface RequestListener {
}
