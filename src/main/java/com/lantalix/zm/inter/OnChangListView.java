/*
 * Callback interface with one method, onClicked, that takes no arguments.
 */
package com.lantalix.zm.inter;

public interface OnChangListView
{
	public void onClicked();
}
