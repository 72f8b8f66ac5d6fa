/*
 * Receives each result a DataHandler posts, on the main thread.
 */
package com.lantalix.zm.common.interfaces;

import com.lantalix.zm.common.helper.DataHandler;

public interface OnDataRetrieveListener {
	void onDataRetrieve(DataHandler sender, int msgType, Object arg);
}
