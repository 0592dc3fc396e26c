/*
 * Holds string constants that name app-wide events, written in the same dotted style as the event
 * names KaFlights dispatches through EventCenter.
 */
package com.alvolor.sharedlibraries.kaEvents;

/**
 * Constants only, with no instance state or methods, so it is used only through its static fields.
 */
public class Events
{
	// App Launch
	public static final String LAUNCH_APP = "com.alvolor.pictoword.event.applaunch";
	
	// In game
	public static final String RESET_ENTIRE_GAME = "com.alvolor.pictoword.event.reset.game";
	
	// Exit Application
	public static final String EVENT_EXIT_APPLICATION = "com.alvolor.pictoword.EVENT_EXIT_APPLICATION";
	
	// Core App Events
	public static final String APP_ENTERED_BACKGROUND = "com.alvolor.pictoword.event.APP_ENTERED_BACKGROUND";
	/**
	 * Foreground and background are two separate events, so a listener that needs both registers
	 * for each name.
	 */
	public static final String APP_ENTERED_FOREGROUND = "com.alvolor.pictoword.event.APP_ENTERED_FOREGROUND";
	
	// Settings
	public static final String NOTIFICATION_ENABLED = "com.alvolor.pictoword.event.notificaiton.enabled";
	/**
	 * Enabled and disabled states are separate events rather than one event carrying a flag, and
	 * the same holds for sound below.
	 */
	public static final String NOTIFICATION_DISABLED = "com.alvolor.pictoword.event.notificaiton.disabled";
	public static final String SOUND_ENABLED = "com.alvolor.pictoword.event.sound.enabled";
	public static final String SOUND_DISABLED = "com.alvolor.pictoword.event.sound.disabled";

	// IAP
	public static final String IAP_FACEBOOK_LOGIN = "com.alvolor.pictoword.event.iap.facebook.login";
	/**
	 * The two IAP names differ only in their last segment, so a listener must match the full
	 * string to tell login from share.
	 */
	public static final String IAP_FACEBOOK_SHARE = "com.alvolor.pictoword.event.iap.facebook.share";
	
	// For Unlock Features in Upgrade Store
	public static final String UNLOCKED_BOOST_SHUFFLE = "com.alvolor.pictoword.event.boost.unlocked.shuffle";
	
	// Redeem Successfull
	public static final String REDEEM_SUCCESSFULL = "com.alvolor.pictoword.event.redeem.successfull";
}
