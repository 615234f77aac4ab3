/*
 * Renders the app's main screen under Robolectric with native graphics and writes it to a PNG
 * file. arrancar starts a ServidorSimulado over the stubs/datos folder before the activity is set
 * up, then guardar draws the activity's window onto a bitmap and compresses it to disk.
 */
package com.solletia.jcperez.electricost;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import servidorsimulado.ServidorSimulado;

/**
 * Starts the app under Robolectric, pointed at the stand-in server with the data in stubs/datos,
 * and saves the main screen as target/pantalla-principal.png. Run: mvn test -Dtest=Arranque
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void arrancar() throws IOException {
        new ServidorSimulado(new File("stubs/datos"));
        // setupActivity takes the activity through create, start and resume, so its views are
        // attached and laid out before guardar draws them.
        guardar(Robolectric.setupActivity(MainActivity.class), "pantalla-principal");
    }

    static void guardar(Activity actividad, String nombre) throws IOException {
        View pantalla = actividad.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a width or height of zero makes
        // createBitmap throw.
        Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(imagen));
        // The file goes under target/, which must already exist; try-with-resources closes the
        // stream even when compress fails.
        try (FileOutputStream salida = new FileOutputStream("target/" + nombre + ".png")) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
    }
}
