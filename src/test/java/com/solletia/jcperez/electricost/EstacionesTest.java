/*
 * Checks the charging-station map. MostrarEstacionesActivity, opened from MainActivity's button,
 * reads estaciones.csv from a ServidorSimulado and adds one marker per station. It follows GPS
 * fixes with a single location marker, recentres when asked, and shows a toast with no markers
 * when offline. The GoogleMap object keeps its markers and camera in memory, so the tests read
 * them back through getMapa. The station file is written before the server starts, and the server
 * is stopped after each test.
 */
package com.solletia.jcperez.electricost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.google.android.gms.maps.model.Marker;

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

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import servidorsimulado.ServidorSimulado;

@RunWith(RobolectricTestRunner.class)
public class EstacionesTest {

    @Rule
    public TemporaryFolder datos = new TemporaryFolder();
    private ServidorSimulado servidor;

    @Before
    public void arrancar() throws Exception {
        // Each line holds a name, an address, a latitude and a longitude, separated by semicolons;
        // the second station's address is empty, which the snippet check relies on.
        Files.write(datos.newFile("estaciones.csv").toPath(), Arrays.asList(
                "Recarga Mercado Central;Plaza Ciudad de Brujas 1, Valencia;39.473;-0.3789",
                "Estación Puerto;;39.4586;-0.3247"), StandardCharsets.UTF_8);
        servidor = new ServidorSimulado(datos.getRoot());
    }

    @After
    public void parar() {
        servidor.parar();
    }

    /** As a user does: MainActivity, then the map's button. */
    private MostrarEstacionesActivity abrir() throws Exception {
        MainActivity principal = Robolectric.setupActivity(MainActivity.class);
        principal.findViewById(R.id.BtnEstaciones).performClick();
        Intent intent = shadowOf(principal).getNextStartedActivity();
        // The Intent that MainActivity really started is used, so the button's wiring is covered
        // too.
        MostrarEstacionesActivity mapa = Robolectric.buildActivity(MostrarEstacionesActivity.class, intent).setup().get();
        // The stations are fetched in the background; this waits until the markers have been
        // added.
        Entorno.esperarTareas();
        return mapa;
    }

    /**
     * Builds a GPS fix with accuracy fixed at 10 m and the caller's time in milliseconds.
     */
    private static Location fijo(double latitud, double longitud, long hora) {
        Location fijo = new Location(LocationManager.GPS_PROVIDER);
        fijo.setLatitude(latitud);
        fijo.setLongitude(longitud);
        fijo.setAccuracy(10);
        fijo.setTime(hora);
        return fijo;
    }

    @Test
    public void unMarcadorPorEstacion() throws Exception {
        // Markers come back in the order they were added, which is the file's order.
        List<Marker> marcas = abrir().getMapa().getMarkers();
        assertEquals(2, marcas.size());
        assertEquals("Recarga Mercado Central", marcas.get(0).getTitle());
        // The snippet is trimmed before comparing, so whitespace around the address is allowed.
        assertEquals("Plaza Ciudad de Brujas 1, Valencia", marcas.get(0).getSnippet().trim());
        assertEquals(39.473, marcas.get(0).getPosition().latitude, 0);
        assertEquals(-0.3789, marcas.get(0).getPosition().longitude, 0);
        assertEquals(R.drawable.battery_charge, marcas.get(0).getIcon());
        assertEquals("Estación Puerto", marcas.get(1).getTitle());
        // A station with no address line has no snippet.
        assertNull(marcas.get(1).getSnippet());
        assertEquals(-0.3247, marcas.get(1).getPosition().longitude, 0);
    }

    @Test
    public void laUbicacionSigueAlUltimoFijoYCentrarLaCentra() throws Exception {
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The fix is posted before the map opens; the assert below shows the activity picks it up
        // at start.
        shadowOf(gps).simulateLocation(fijo(40.4, -3.7, 1000));
        MostrarEstacionesActivity mapa = abrir();
        // The first fix moves the camera there.
        assertEquals(40.4, mapa.getMapa().getCameraPosition().target.latitude, 0);

        // A second fix, three minutes later (1000 + 180000 ms), at another point.
        shadowOf(gps).simulateLocation(fijo(40.5, -3.6, 1000 + 3 * 60 * 1000));
        // Runs the main looper so the location callback is delivered.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int ubicaciones = 0;
        for (Marker marca : mapa.getMapa().getMarkers()) {
            if ("Mi ubicación".equals(marca.getTitle())) {
                ubicaciones++;
                assertEquals(40.5, marca.getPosition().latitude, 0);
            }
        }
        // Exactly one "Mi ubicación" marker, at the new fix, so the marker for the old fix is not
        // kept beside it.
        assertEquals(1, ubicaciones);
        // The camera stays where the first fix put it; later fixes move only the marker.
        assertEquals(40.4, mapa.getMapa().getCameraPosition().target.latitude, 0);

        // The centrar menu item moves the camera to the latest fix at zoom 14.
        shadowOf(mapa).clickMenuItem(R.id.centrar);
        assertEquals(40.5, mapa.getMapa().getCameraPosition().target.latitude, 0);
        assertEquals(-3.6, mapa.getMapa().getCameraPosition().target.longitude, 0);
        assertEquals(14, mapa.getMapa().getCameraPosition().zoom, 0);
    }

    @Test
    public void sinRed() throws Exception {
        ConnectivityManager red = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity adds no markers and shows a toast instead.
        shadowOf(red).setActiveNetworkInfo(null);
        assertEquals(0, abrir().getMapa().getMarkers().size());
        assertEquals("No hay conexión a la red", ShadowToast.getTextOfLatestToast());
    }
}
