package com.umeng.analytics.social;

/**
 * Plain stand-in for the UMeng social SDK, which is not served. The project only declares a
 * field of this type and never calls it.
 */
public interface UMSocialService {
}
