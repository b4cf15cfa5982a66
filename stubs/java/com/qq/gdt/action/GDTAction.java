// Stand-in for the GDT action-report SDK (ad attribution): actions are recorded in memory and sent nowhere.
package com.qq.gdt.action;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GDTAction {

    private static final List<String> ACTIONS = new ArrayList<String>();

    public static void logAction(String actionType) {
        logAction(actionType, null);
    }

    /** Recorded as the action type, followed by " " and the parameters' JSON when there are any. */
    public static synchronized void logAction(String actionType, JSONObject actionParam) {
        ACTIONS.add(actionParam == null ? actionType : actionType + " " + actionParam);
    }

    /** The actions logged so far, oldest first (for tests). */
    public static synchronized List<String> getLoggedActions() {
        return new ArrayList<String>(ACTIONS);
    }
}
