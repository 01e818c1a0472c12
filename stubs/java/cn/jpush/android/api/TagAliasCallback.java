package cn.jpush.android.api;

import java.util.Set;

/**
 * Plain stand-in for the JPush SDK, which is not served: the answer to an alias or tag request.
 */
public interface TagAliasCallback {

    /**
     * @param responseCode 0 when the alias and tags were set
     */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
