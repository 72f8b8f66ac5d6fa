/* Stand-in for the Weibo SDK (see api/share/WeiboShareSDK): no Weibo client or server exists here. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
	public String identify;
	public String title;
	public String description;
	public String defaultText;
	public String actionUrl;
	public Bitmap thumb;

	public void setThumbImage(Bitmap bitmap) {
		thumb = bitmap;
	}
}
