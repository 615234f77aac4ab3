/*
 * Checks the daily price-alert path under Robolectric. A boot broadcast must schedule
 * ServicioAlarma at 23:00 each day. That service fetches tomorrow's prices from a ServidorSimulado
 * over a temporary folder and schedules one ServicioAvisoPrecio alarm per ticked preference, and
 * that service posts the notification. The last test covers the offline case: the failed date is
 * stored in BBDDReintentos and replayed by MainActivity on start. Each test gets a fresh server
 * and folder.
 */
package com.solletia.jcperez.electricost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import servidorsimulado.ServidorSimulado;

@RunWith(RobolectricTestRunner.class)
public class AvisosTest {

    /**
     * Each test's price files live here, and JUnit deletes the folder after the test.
     */
    @Rule
    public TemporaryFolder datos = new TemporaryFolder();
    private ServidorSimulado servidor;
    private Application app;
    private AlarmManager alarmas;

    @Before
    public void arrancar() throws Exception {
        // The server reads from the temporary folder, so price files written there before a fetch
        // are what the app receives.
        servidor = new ServidorSimulado(datos.getRoot());
        app = RuntimeEnvironment.getApplication();
        // Robolectric's shadow of this AlarmManager records alarms instead of firing them, so the
        // tests can read them back.
        alarmas = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @After
    public void parar() {
        servidor.parar();
    }

    /** The boot broadcast, as the system sends it; returns the daily alarm it sets. */
    private ScheduledAlarm arrancarTelefono() {
        // The broadcast is queued on the main looper; idling it runs the receiver before the alarm
        // is read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(alarmas).getNextScheduledAlarm();
    }

    /**
     * Turns an alarm's epoch milliseconds into a Calendar in the default time zone, so hour and
     * date checks are in local time.
     */
    private static Calendar hora(long milisegundos) {
        Calendar hora = Calendar.getInstance();
        hora.setTimeInMillis(milisegundos);
        return hora;
    }

    @Test
    public void alArrancarProgramaLaConsultaDiaria() {
        ScheduledAlarm diaria = arrancarTelefono();
        // The alarm repeats every 24 hours and first fires at 23:00 sharp local time.
        assertEquals(AlarmManager.INTERVAL_DAY, diaria.getIntervalMs());
        assertEquals(23, hora(diaria.getTriggerAtMs()).get(Calendar.HOUR_OF_DAY));
        assertEquals(0, hora(diaria.getTriggerAtMs()).get(Calendar.MINUTE));
        // The PendingIntent's saved Intent shows which component the alarm starts.
        Intent consulta = shadowOf(diaria.operation).getSavedIntent();
        assertEquals(ServicioAlarma.class.getName(), consulta.getComponent().getClassName());
        // The one intent repeats every day, so it holds no date: the service asks for the day after each run.
        assertNull(consulta.getStringExtra("Fecha"));
    }

    /** Ticks a check box of the Preferencias screen, as a user's tap does. */
    private static void marcar(ListView lista, String clave) {
        // Preference lists can hold rows that are not the wanted preference, so each row is
        // matched by type and key before it is clicked. Calling this twice on one key would toggle
        // the box back off.
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            Object elemento = lista.getAdapter().getItem(i);
            if (elemento instanceof Preference && clave.equals(((Preference) elemento).getKey())) {
                // performItemClick is given the row view, position and id, as a real tap passes
                // them.
                lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, lista.getAdapter().getItemId(i));
            }
        }
    }

    @Test
    public void avisaDeLasHorasMarcadas() throws Exception {
        // Tomorrow's file puts 0.12 in every hour except hour 3, which is 0.05. By Entorno's
        // columns the car tariff is (h+1)/100, so hour 23 gives 0.24, its highest value.
        Entorno.escribirPrecios(datos.getRoot(), Entorno.dia(1), Entorno.precios(24, 0.12, 3, 0.05));
        // Preferencias shows its items in the standard android.R.id.list ListView.
        ListView opciones = (ListView) Robolectric.setupActivity(Preferencias.class).findViewById(android.R.id.list);
        // Low alert for the general tariff and high alert for the car tariff; every other alert
        // stays unticked, so exactly two alarms are expected.
        marcar(opciones, "avisoBajoTG");
        marcar(opciones, "avisoAltoCE");

        // The boot alarm's saved intent is handed to the service exactly as the alarm would
        // deliver it.
        Intent consulta = shadowOf(arrancarTelefono().operation).getSavedIntent();
        // A sticky restart would bring a null intent; this one is delivered again.
        assertEquals(Service.START_REDELIVER_INTENT,
                Robolectric.buildService(ServicioAlarma.class, consulta).create().get().onStartCommand(consulta, 0, 1));
        // Waits for the service's background fetch and delivers its result on the main looper, so
        // the alert alarms exist before they are read.
        Entorno.esperarTareas();

        List<Intent> avisos = new ArrayList<Intent>();
        List<Calendar> horas = new ArrayList<Calendar>();
        // Only alarms that start ServicioAvisoPrecio are kept; the daily ServicioAlarma alarm is
        // skipped.
        for (ScheduledAlarm alarma : shadowOf(alarmas).getScheduledAlarms()) {
            Intent aviso = shadowOf(alarma.operation).getSavedIntent();
            if (aviso.getComponent().getClassName().equals(ServicioAvisoPrecio.class.getName())) {
                avisos.add(aviso);
                horas.add(hora(alarma.getTriggerAtMs()));
            }
        }
        // One alert per ticked preference.
        assertEquals(2, avisos.size());
        String manana = Entorno.dia(1);
        // Both alerts fall on tomorrow, the day whose prices were written.
        for (Calendar hora : horas) {
            assertEquals(manana, new SimpleDateFormat("yyyyMMdd").format(hora.getTime()));
        }
        // The order of the alarms is not fixed, so the general-tariff alert is found by its title:
        // index 0 if the first alert is titled Tarifa general, otherwise 1.
        int barata = avisos.get(0).getStringExtra("Titulo").equals("Tarifa general") ? 0 : 1;
        assertEquals("Hora más barata del día: 3:00 - 4:00", avisos.get(barata).getStringExtra("Desc"));
        // The cheap alert fires at the start of its hour, 03:00.
        assertEquals(3, horas.get(barata).get(Calendar.HOUR_OF_DAY));
        assertEquals("Coche eléctrico", avisos.get(1 - barata).getStringExtra("Titulo"));
        assertEquals("Hora más cara del día: 23:00 - 24:00", avisos.get(1 - barata).getStringExtra("Desc"));
        // The dear alert fires at 23:00, the car tariff's last and most expensive hour.
        assertEquals(23, horas.get(1 - barata).get(Calendar.HOUR_OF_DAY));

        // Only the cheap alert is delivered, so exactly one notification should follow.
        // START_NOT_STICKY means the system does not restart the service for it if it is killed.
        assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(ServicioAvisoPrecio.class, avisos.get(barata))
                .create().get().onStartCommand(avisos.get(barata), 0, 1));
        NotificationManager avisador = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification is the one from the single alert delivered above.
        Notification notificacion = shadowOf(avisador).getAllNotifications().get(0);
        assertEquals("Tarifa general", shadowOf(notificacion).getContentTitle().toString());
        assertEquals("Hora más barata del día: 3:00 - 4:00", shadowOf(notificacion).getContentText().toString());
        assertEquals(R.drawable.iconotificacion, notificacion.getSmallIcon().getResId());
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notificacion.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void reintentaLaDescargaFallidaSinRed() throws Exception {
        // Stopping the server makes the download fail while the network is still reported as up.
        servidor.parar();
        Intent consulta = new Intent(app, ServicioAlarma.class).putExtra("Fecha", "20261213");
        // A failure with the network up is not kept.
        Robolectric.buildService(ServicioAlarma.class, consulta).create().startCommand(0, 1);
        Entorno.esperarTareas();
        assertNull(new BBDDReintentos(app).getReintento());

        // Removing the active network makes the app see itself as offline, so this time the same
        // failed request is stored.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildService(ServicioAlarma.class, consulta).create().startCommand(0, 1);
        Entorno.esperarTareas();
        // The stored retry is the requested date string, unchanged.
        assertEquals("20261213", new BBDDReintentos(app).getReintento());

        // MainActivity's onCreate reads the stored date and starts ServicioAlarma with it.
        Robolectric.setupActivity(MainActivity.class);
        Intent reintento = shadowOf(app).getNextStartedService();
        assertEquals(ServicioAlarma.class.getName(), reintento.getComponent().getClassName());
        assertEquals("20261213", reintento.getStringExtra("Fecha"));
    }
}
