/*
 * Checks the price screen. ObtenerPreciosActivity, opened through MainActivity's tariff buttons,
 * fetches a day's prices from a ServidorSimulado over files in a temporary folder. It lists them
 * with colours and trend arrows, draws them in a GraphView, and lets the calendar pick another
 * day. Other tests cover a missing day, no network, a 25-hour day and the menu entries. Each test
 * writes its files before the activity opens, and abrir waits for the background fetch to finish.
 */
package com.solletia.jcperez.electricost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import servidorsimulado.ServidorSimulado;

@RunWith(RobolectricTestRunner.class)
public class PreciosTest {

    @Rule
    public TemporaryFolder datos = new TemporaryFolder();
    private ServidorSimulado servidor;

    /** Cheapest at 03:00 (0.05), dearest at 20:00 (0.3). */
    private static double[] dia() {
        double[] precios = new double[24];
        // The base price 0.1 + h/1000 rises slowly, from 0.1 at 00:00 to 0.123 at 23:00, so the
        // two overrides are the only minimum and maximum: even hour 19's 0.119 is far below 0.3.
        for (int h = 0; h < 24; h++) precios[h] = 0.1 + h / 1000.0;
        precios[3] = 0.05;
        precios[20] = 0.3;
        return precios;
    }

    @Before
    public void arrancar() throws Exception {
        servidor = new ServidorSimulado(datos.getRoot());
    }

    @After
    public void parar() {
        servidor.parar();
    }

    /** As a user does: MainActivity, then a tariff's button. */
    private ObtenerPreciosActivity abrir(int boton) throws Exception {
        MainActivity principal = Robolectric.setupActivity(MainActivity.class);
        principal.findViewById(boton).performClick();
        Intent intent = shadowOf(principal).getNextStartedActivity();
        // Going through MainActivity means the Tipo extra is the one its button really sends.
        ObtenerPreciosActivity precios = Robolectric.buildActivity(ObtenerPreciosActivity.class, intent).setup().get();
        // Waits for the background download and delivers its result, so the list and graph are
        // filled before any checks.
        Entorno.esperarTareas();
        return precios;
    }

    private static View fila(Activity precios, int posicion) {
        ListView lista = (ListView) precios.findViewById(R.id.listaPrecios);
        // The adapter builds a fresh row with no recycled view, so each call shows the adapter's
        // data at that moment.
        return lista.getAdapter().getView(posicion, null, lista);
    }

    private static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    private static int fondo(View fila) {
        // The price cell's background must be a ColorDrawable, or the cast throws.
        return ((ColorDrawable) fila.findViewById(R.id.tvPrecio).getBackground()).getColor();
    }

    private static String titulo(Activity precios) {
        return ((GraphView) precios.findViewById(R.id.grafica)).getTitle();
    }

    private static String fechaVista(String fecha) {
        // Turns yyyyMMdd into the dd-MM-yyyy form the titles and toasts use: 20260329 becomes
        // 29-03-2026.
        return fecha.substring(6) + "-" + fecha.substring(4, 6) + "-" + fecha.substring(0, 4);
    }

    @Test
    public void muestraLosPreciosDelDia() throws Exception {
        String hoy = Entorno.dia(0);
        Entorno.escribirPrecios(datos.getRoot(), hoy, dia());
        ObtenerPreciosActivity precios = abrir(R.id.BtnTG);

        // One row per hour of the file.
        assertEquals(24, ((ListView) precios.findViewById(R.id.listaPrecios)).getAdapter().getCount());
        assertEquals("00:00 h", texto(fila(precios, 0), R.id.tvHora));
        // Hour 0 is 0.1 + 0/1000 = 0.1.
        assertEquals("0.1 €/kWh", texto(fila(precios, 0), R.id.tvPrecio));
        // An ordinary hour keeps the list colour, while the cheapest and dearest hours get their
        // own colours.
        assertEquals(Color.parseColor(precios.getString(R.string.backgroundColorList)), fondo(fila(precios, 1)));
        assertEquals(Color.parseColor(precios.getString(R.string.backgroundColorItemBarato)), fondo(fila(precios, 3)));
        assertEquals(Color.parseColor(precios.getString(R.string.backgroundColorItemCaro)), fondo(fila(precios, 20)));
        // Hour 3 falls from 0.102 at hour 2 to 0.05, so it shows a down arrow. Hour 4 rises back
        // to 0.104, so it shows an up arrow. Hour 0 has no earlier hour to compare with, so it
        // shows no arrow.
        assertEquals(R.drawable.baja, shadowOf(((ImageView) fila(precios, 3).findViewById(R.id.ivTendencia)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.sube, shadowOf(((ImageView) fila(precios, 4).findViewById(R.id.ivTendencia)).getDrawable()).getCreatedFromResId());
        assertNull(((ImageView) fila(precios, 0).findViewById(R.id.ivTendencia)).getDrawable());

        GraphView grafica = (GraphView) precios.findViewById(R.id.grafica);
        assertEquals("Tarifa general: " + fechaVista(hoy), grafica.getTitle());
        assertEquals(1, grafica.getSeries().size());
        // A single series whose top value is the 0.3 of hour 20.
        assertEquals(0.3, grafica.getSeries().get(0).getHighestValueY(), 0);
        assertEquals("Precios para el " + fechaVista(hoy), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cadaTarifaLeeSuColumna() throws Exception {
        Entorno.escribirPrecios(datos.getRoot(), Entorno.dia(0), dia());
        // TN reads the second column, general/2, so hour 0 gives 0.1 / 2 = 0.05. CE reads the
        // third, (h+1)/100, so hour 0 gives 0.01.
        assertEquals("0.05 €/kWh", texto(fila(abrir(R.id.BtnTN), 0), R.id.tvPrecio));
        ObtenerPreciosActivity coche = abrir(R.id.BtnCE);
        assertEquals("0.01 €/kWh", texto(fila(coche, 0), R.id.tvPrecio));
        assertEquals("Coche eléctrico: " + fechaVista(Entorno.dia(0)), titulo(coche));
    }

    @Test
    public void elCalendarioCambiaElDia() throws Exception {
        Entorno.escribirPrecios(datos.getRoot(), Entorno.dia(0), dia());
        // The day the clocks go forward has 23 hours.
        Entorno.escribirPrecios(datos.getRoot(), "20260329", Entorno.precios(23, 0.2, 1, 0.25));
        ObtenerPreciosActivity precios = abrir(R.id.BtnTG);

        // The Calendario item starts CalendarioActivity for a result; the Intent it sent is reused
        // below to deliver the answer.
        shadowOf(precios).clickMenuItem(R.id.Calendario);
        Intent pedida = shadowOf(precios).getNextStartedActivity();
        Activity calendario = Robolectric.buildActivity(CalendarioActivity.class, pedida).setup().get();
        ((DatePicker) calendario.findViewById(R.id.selectorFecha)).updateDate(2026, 2, 29);
        // Accepting ends the calendar with RESULT_OK and the picked day in Fecha.
        calendario.findViewById(R.id.BtnAceptar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(calendario).getResultCode());
        assertEquals("20260329", shadowOf(calendario).getResultIntent().getStringExtra("Fecha"));

        // Hands the result back as the system would, which makes the activity fetch the chosen
        // day.
        shadowOf(precios).receiveResult(pedida, Activity.RESULT_OK, shadowOf(calendario).getResultIntent());
        Entorno.esperarTareas();
        assertEquals("Tarifa general: 29-03-2026", titulo(precios));
        // The 23-hour file gives 23 rows, so the list follows the file's length, capped at 24 as
        // unDiaDe25HorasMuestra24 shows.
        assertEquals(23, ((ListView) precios.findViewById(R.id.listaPrecios)).getAdapter().getCount());
        // Row 1 is the hour set to 0.25.
        assertEquals("0.25 €/kWh", texto(fila(precios, 1), R.id.tvPrecio));
    }

    @Test
    public void sinDatosDelDia() throws Exception {
        // No file is written, so the server has no prices for today.
        ObtenerPreciosActivity precios = abrir(R.id.BtnTN);
        assertEquals("No se han encontrado datos para el " + fechaVista(Entorno.dia(0)), ShadowToast.getTextOfLatestToast());
        assertEquals("Tarifa nocturna: " + fechaVista(Entorno.dia(0)), titulo(precios));
        // The title still names the day, but the graph gets no series.
        assertEquals(0, ((GraphView) precios.findViewById(R.id.grafica)).getSeries().size());
    }

    @Test
    public void sinRed() throws Exception {
        Entorno.escribirPrecios(datos.getRoot(), Entorno.dia(0), dia());
        ConnectivityManager red = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, the activity shows a toast and never sets an adapter on the list, so the
        // adapter stays null.
        shadowOf(red).setActiveNetworkInfo(null);
        ObtenerPreciosActivity precios = abrir(R.id.BtnTG);
        assertEquals("No hay conexión a la red", ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) precios.findViewById(R.id.listaPrecios)).getAdapter());
    }

    @Test
    public void unDiaDe25HorasMuestra24() throws Exception {
        // 25 hours, with the extra hour 24 priced at 0.9.
        Entorno.escribirPrecios(datos.getRoot(), Entorno.dia(0), Entorno.precios(25, 0.1, 24, 0.9));
        ObtenerPreciosActivity precios = abrir(R.id.BtnTG);
        // Only the first 24 hours are listed, and the 0.9 never reaches the graph, whose highest
        // value stays 0.1.
        assertEquals(24, ((ListView) precios.findViewById(R.id.listaPrecios)).getAdapter().getCount());
        assertEquals(0.1, ((GraphView) precios.findViewById(R.id.grafica)).getSeries().get(0).getHighestValueY(), 0);
    }

    @Test
    public void elMenuAbreAvisosYAcercaDe() throws Exception {
        ObtenerPreciosActivity precios = abrir(R.id.BtnTG);
        // The settings item opens Preferencias and the acercaDe item opens AcercaDe.
        shadowOf(precios).clickMenuItem(R.id.action_settings);
        assertEquals(Preferencias.class.getName(), shadowOf(precios).getNextStartedActivity().getComponent().getClassName());
        shadowOf(precios).clickMenuItem(R.id.acercaDe);
        assertEquals(AcercaDe.class.getName(), shadowOf(precios).getNextStartedActivity().getComponent().getClassName());
    }
}
