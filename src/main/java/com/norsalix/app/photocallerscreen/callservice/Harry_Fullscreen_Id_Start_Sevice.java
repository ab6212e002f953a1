/*
 * An activity that closes itself in onCreate, so launching it shows no lasting screen.
 */
package com.norsalix.app.photocallerscreen.callservice;

import android.app.Activity;
import android.os.Bundle;

public class Harry_Fullscreen_Id_Start_Sevice extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finish();
    }
}
