/*
 * Checked exception for badge operations, carrying a message and, optionally, the exception that
 * caused it.
 */
package com.example.is.utils.ui.badge.shortcutbadger;

public class ShortcutBadgeException extends Exception {

    public ShortcutBadgeException(String message) {
        super(message);
    }

    public ShortcutBadgeException(String message, Exception e) {
        super(message, e);
    }

}
