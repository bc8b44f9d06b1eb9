/*
 * Callback for a change of the current view, identified by an int.
 */
package com.quarero.dada.user.view;

public interface OnViewChangeListener
{
    void OnViewChange(int view);
}
