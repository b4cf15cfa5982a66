// Stand-in for the GDT action-report SDK (ad attribution): actions are sent nowhere.
package com.qq.gdt.action;

import org.json.JSONObject;

public class GDTAction {

    public static void logAction(String actionType) {
        logAction(actionType, null);
    }

    public static void logAction(String actionType, JSONObject actionParam) {
    }
}
