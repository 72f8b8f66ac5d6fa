/*
 * Callback handing over a remark text together with an untyped object.
 */
package com.lantalix.zm.common.interfaces;

public interface OnRemarkListener {
	void onRemark(String remark, Object obj);
}
