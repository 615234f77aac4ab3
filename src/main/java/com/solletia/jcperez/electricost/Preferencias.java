package com.solletia.jcperez.electricost;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The six price alerts, kept in the default shared preferences that ServicioAlarma reads.
 */
public class Preferencias extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys such as avisoBajoTG and avisoAltoCE come from this XML and must match what
        // ServicioAlarma reads.
        addPreferencesFromResource(R.xml.preferencias);
    }
}
