/*
 * Index-based item lookup, reverse lookup and size for a typed sequence.
 */
package com.galridor.adapter;

/**
 * Wheel adapter.
 */
public interface WheelAdapter<T> {
    
    T getItem(int index);

    int getItemsCount();

    int indexOf(T item);
    
}
