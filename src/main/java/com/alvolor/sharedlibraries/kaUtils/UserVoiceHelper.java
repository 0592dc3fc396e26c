/*
 * Configures the UserVoice SDK from a string map and opens its screens. initializeWithDict fills
 * in defaults and passes the config to UserVoice.init, and the launch methods open screens with
 * the stored context.
 */
package com.alvolor.sharedlibraries.kaUtils;

import android.content.Context;

import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

import java.util.HashMap;

public class UserVoiceHelper {
	public UserVoiceHelper(Context context) {
		this.context = context;
	}
	
	/**
	 * Both url and forumId keys must be present, because get returns null for a missing key. An
	 * empty url, or an empty or "0" forumId, is replaced with the default, and forumId must then
	 * parse as an int.
	 */
	public void initializeWithDict(HashMap<String, String> config) {
		if (config.get("url").isEmpty()) {
			config.put("url", defaultSite);
		}
		if (config.get("forumId").isEmpty() || "0".equals(config.get("forumId"))) {
			config.put("forumId",Integer.toString(defaultForumId));
		}
		Config uvConfig = new Config(config.get("url"));
		uvConfig.setForumId(Integer.parseInt(config.get("forumId")));
		uvConfig.setShowForum(true);
		uvConfig.setShowContactUs(true);
		uvConfig.setShowPostIdea(true);
		uvConfig.setShowKnowledgeBase(false);
		
		UserVoice.init(uvConfig,context);
	}
	
	public void launchUserVoice() {
		UserVoice.launchUserVoice(context);
	}

	public void launchForum() {
		UserVoice.launchForum(context);
	}
	
	public void launchIdeaForum() {
		UserVoice.launchPostIdea(context);
	}

	private String defaultSite = "feedback.example";
	private int defaultForumId = 0;
	public Context context;
}
