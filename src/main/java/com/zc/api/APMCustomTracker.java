/*
 * Starts an APM custom tracker by loading the class named in APIConstants through reflection and
 * calling its two-string constructor. Every failure is swallowed, so without that library instance
 * stays null and the request still runs.
 */
package com.zc.api;

import java.lang.reflect.Method;

/** Wraps an APM custom tracker, loaded by reflection when it is available */

public class APMCustomTracker {
  
    Object instance;

    public APMCustomTracker(String customTrackType, String customTrackName) {
        try {
            Class apmClass = Class.forName(APIConstants.APM_CUSTOM_TRACKER_CLASS_NAME);
            instance = apmClass.getConstructor(String.class, String.class).newInstance(customTrackType, customTrackName);
        } catch(Exception e) {
        }
    }

    public void stop(){
        try {
            Class apmClass = Class.forName(APIConstants.APM_CUSTOM_TRACKER_CLASS_NAME);
            // The null argument stands for an empty parameter list, which selects the no-argument
            // stop.
            Method stopMethod = apmClass.getMethod("stop", null);
            stopMethod.invoke(instance, null);
        } catch(Exception e) {
        }
    }
}
