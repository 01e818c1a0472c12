/*
 * Holds the site, module and app identifiers as mutable static strings.
 */
package com.obdera.medfy.phone.faq.config;

/** 站点、模块与应用标识 */
public class SiteIds {
	public static String siteId = "518";
	public static String moduleId = "164";
	public static String appId = "YOUR_APP_ID";
}
