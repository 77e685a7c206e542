/*
 * STAND-IN for Adobe's measurement library (com.adobe.adms.measurement, a measurement service not
 * rebuilt here). Only the members the app calls. It holds the variables it is given; track and
 * trackLink log the hit and keep it in hits, as it was sent; clearVars clears the variables.
 */
package com.adobe.adms.measurement;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ADMS_Measurement {

    private static ADMS_Measurement instance;

    private final Map<String, String> vars = new TreeMap<>();
    /** Every hit sent, oldest first: its variables, plus "hitType" (page or link) and link data. */
    public final List<Map<String, String>> hits = new ArrayList<>();

    public static synchronized ADMS_Measurement sharedInstance(Context context) {
        return sharedInstance();
    }

    public static synchronized ADMS_Measurement sharedInstance() {
        if (instance == null) {
            instance = new ADMS_Measurement();
        }
        return instance;
    }

    private void set(String name, String value) {
        if (value == null) {
            vars.remove(name);
        } else {
            vars.put(name, value);
        }
    }

    public void setReportSuiteIDs(String ids) { set("reportSuiteIDs", ids); }
    public void setTrackingServer(String server) { set("trackingServer", server); }
    public void setChannel(String channel) { set("channel", channel); }
    public void setAppState(String state) { set("appState", state); }
    public String getAppState() { return vars.get("appState"); }
    public void setAppSection(String section) { set("appSection", section); }
    public void setProp(int n, String value) { set("prop" + n, value); }
    public String getProp(int n) { return vars.get("prop" + n); }
    public void setEvar(int n, String value) { set("eVar" + n, value); }
    public void setHier(int n, String value) { set("hier" + n, value); }
    public void setEvents(String events) { set("events", events); }
    public String getEvents() { return vars.get("events"); }
    public void setCurrencyCode(String code) { set("currencyCode", code); }
    public void setLinkTrackVars(String names) { set("linkTrackVars", names); }
    public void setLinkTrackEvents(String events) { set("linkTrackEvents", events); }
    public void setDebugLogging(boolean debug) { }

    public void track() {
        keep("page", vars);
    }

    public void trackLink(String linkURL, String linkType, String linkName, Hashtable<String, Object> contextData,
                          Hashtable<String, Object> variables) {
        Map<String, String> hit = new TreeMap<>(vars);
        hit.put("linkType", linkType);
        hit.put("linkName", linkName);
        if (linkURL != null) {
            hit.put("linkURL", linkURL);
        }
        keep("link", hit);
    }

    private void keep(String type, Map<String, String> values) {
        Map<String, String> hit = new TreeMap<>(values);
        hit.put("hitType", type);
        hits.add(hit);
        Log.d("ADMS_Measurement", "hit " + hit);
    }

    public void clearVars() {
        vars.clear();
    }
}
