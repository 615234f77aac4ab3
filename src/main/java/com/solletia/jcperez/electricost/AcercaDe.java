/*
 * Shows the about screen; the activity only inflates the acercade layout.
 */
package com.solletia.jcperez.electricost;

import android.app.Activity;
import android.os.Bundle;

public class AcercaDe extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acercade);
    }
}
