package com.solletia.jcperez.electricost;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** What the tests share: the dates, the stand-in server's data, and waiting for AsyncTasks. */
final class Entorno {

    private Entorno() {
    }

    /** yyyyMMdd, days after today. */
    static String dia(int despues) {
        GregorianCalendar calendario = new GregorianCalendar();
        // Adding days to DAY_OF_YEAR carries into the next month and year, e.g. 31 December plus 1
        // gives 0101.
        calendario.add(GregorianCalendar.DAY_OF_YEAR, despues);
        return new SimpleDateFormat("yyyyMMdd").format(calendario.getTime());
    }

    /** A day of 24 hours for the price stand-in: hour h costs general[h], general[h]/2 and (h+1)/100. */
    static void escribirPrecios(File datos, String fecha, double... general) throws IOException {
        List<String> lineas = new ArrayList<String>();
        for (int h = 0; h < general.length; h++) {
            // For h = 3 at 0.05 the line is "03-04;0.05;0.025;0.04". %s prints a double with a dot
            // whatever the locale.
            lineas.add(String.format("%02d-%02d;%s;%s;%s", h, h + 1, general[h], general[h] / 2, (h + 1) / 100.0));
        }
        Files.write(new File(datos, "precios-" + fecha + ".csv").toPath(), lineas, StandardCharsets.UTF_8);
    }

    /** A day of the given hours at one price, but for one hour at another. */
    static double[] precios(int horas, double precio, int hora, double otro) {
        double[] precios = new double[horas];
        Arrays.fill(precios, precio);
        // The hora argument must be below horas, or this throws ArrayIndexOutOfBoundsException.
        precios[hora] = otro;
        return precios;
    }

    /** Runs the main looper, waits for the AsyncTasks queued so far, then delivers their results. */
    static void esperarTareas() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        final CountDownLatch hecho = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this runs only after every task queued
        // before it.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                hecho.countDown();
            }
        });
        // Waits at most 20 seconds, then fails the test instead of hanging.
        if (!hecho.await(20, TimeUnit.SECONDS)) throw new AssertionError("AsyncTask sin terminar");
        // The second idle runs the onPostExecute calls the tasks posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
