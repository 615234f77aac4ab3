package com.solletia.jcperez.electricost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

/**
 * Lets the user pick a day and returns it in the "Fecha" extra as yyyyMMdd.
 */
public class CalendarioActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendario);
    }

    /**
     * Bound to the accept button (BtnAceptar). It always answers RESULT_OK, for example "20260329"
     * for 29 March 2026.
     */
    public void aceptar(View view) {
        DatePicker selector = (DatePicker) findViewById(R.id.selectorFecha);
        // DatePicker months start at 0, as GregorianCalendar's do.
        GregorianCalendar dia = new GregorianCalendar(selector.getYear(), selector.getMonth(), selector.getDayOfMonth());
        Intent i = new Intent();
        // Both the calendar and the format use the default time zone, so the chosen day is not
        // shifted.
        i.putExtra("Fecha", new SimpleDateFormat("yyyyMMdd").format(dia.getTime()));
        setResult(RESULT_OK, i);
        finish();
    }
}
