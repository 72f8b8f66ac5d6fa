/* Stand-in for the billing SDK's phone number listener (see Billing). */
package com.billing.main;

public interface PhoneNumListener {
	void success(String phonenum);

	void faile(String msg);
}
