package com.km.forestframes.listener;

/**
 * Marks a screen that opens the editing dialogs.
 */
public interface DialogActionListener {
}
