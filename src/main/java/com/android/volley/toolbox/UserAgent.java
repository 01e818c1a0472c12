package com.android.volley.toolbox;

/**
 * Not in stock Volley: holds the User-Agent that the app's own HTTP downloads send, the same
 * default that Volley's stacks used ("volley/0").
 */
public class UserAgent {

	public static String value = "volley/0";
}
