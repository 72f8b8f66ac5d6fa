/* Stand-in for the billing SDK's order listener (see Billing). */
package com.billing.main;

public interface OnListener {
	void success(String code, String phonenum);

	void faile(String code, String phonenum);

	void cancel();
}
