/* Stand-in for the Weibo SDK (see api/share/WeiboShareSDK): no Weibo client or server exists here. */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "weibo_access_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// A null context or token throws here; the Weibo SDK's keeper returns without writing.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString("token", token.getToken()).putLong("expires_time", token.getExpiresTime()).commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(sp.getString("token", ""));
		token.setExpiresTime(sp.getLong("expires_time", 0));
		return token;
	}
}
