package com.solletia.jcperez.electricost;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

/**
 * Main screen: one button per tariff opens its prices, another the charging-station map. On start
 * it retries the price download that failed while offline, if one is stored.
 */
public class MainActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A stored date means a download failed while offline. It goes to ServicioAlarma as
        // stored, and with none stored no service starts.
        String fecha = new BBDDReintentos(this).getReintento();
        if (fecha != null) {
            Intent i = new Intent(this, ServicioAlarma.class);
            i.putExtra("Fecha", fecha);
            startService(i);
        }
    }

    /**
     * The button's id name (BtnTG, BtnTN or BtnCE) goes as the "Tipo" extra.
     */
    public void lanzarPrecios(View view) {
        Intent i = new Intent(this, ObtenerPreciosActivity.class);
        // The tariff follows the layout's id names, so renaming a button changes what
        // ObtenerPreciosActivity receives.
        i.putExtra("Tipo", getResources().getResourceEntryName(view.getId()));
        startActivity(i);
    }

    public void lanzarEstaciones(View view) {
        Intent i = new Intent(this, MostrarEstacionesActivity.class);
        startActivity(i);
    }
}
