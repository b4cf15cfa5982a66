// Stand-in for the MSA OAID SDK's JLibrary: its native library needs no loading here.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
