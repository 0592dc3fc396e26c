/*
 * Opens a URL-encoded link: the text is decoded as UTF-8, wrapped in an ACTION_VIEW intent and
 * started from the stored context. Any exception is caught and dropped.
 */
package com.alvolor.sharedlibraries.kaUtils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URLDecoder;

public class URLHelper {
	
	public URLHelper(Context context) {
		this.context = context;
	}
	
	public void openURL(String url) {
		try {
			String decodedURL = URLDecoder.decode(url, "UTF-8");
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(decodedURL));
			context.startActivity(browserIntent);
		} catch (Exception e) {
		}
	}

	private Context context;
}
