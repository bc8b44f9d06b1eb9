/*
 * Logging contract with verbose, debug, info, warning and error levels, each taking a tag and
 * message and optionally a throwable.
 */
package com.quarero.dada.user.view.photo;

public interface Logger {

    /**
     * Each method returns an int; the overloads differ only in the added throwable.
     */
    int v(final String tag, final String msg);

    int v(final String tag, final String msg, final Throwable tr);

    int d(final String tag, final String msg);

    int d(final String tag, final String msg, final Throwable tr);

    int i(final String tag, final String msg);

    int i(final String tag, final String msg, final Throwable tr);

    int w(final String tag, final String msg);

    int w(final String tag, final String msg, final Throwable tr);

    int e(final String tag, final String msg);

    int e(final String tag, final String msg, final Throwable tr);
}
