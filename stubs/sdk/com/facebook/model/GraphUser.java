/* STAND-IN for the Facebook Android SDK 3 (see com.facebook.Session): a Facebook user's fields. */
package com.facebook.model;

import java.util.Map;

public interface GraphUser {
    Map<String, Object> asMap();
}
