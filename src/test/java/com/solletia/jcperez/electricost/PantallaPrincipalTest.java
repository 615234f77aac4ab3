/*
 * Checks MainActivity's four buttons. Each tariff button must start ObtenerPreciosActivity with
 * the button's own id name as Tipo, the stations button must start MostrarEstacionesActivity, and
 * a start with no stored retry must start no service.
 */
package com.solletia.jcperez.electricost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PantallaPrincipalTest {

    @Test
    public void cadaBotonAbreSuPantalla() {
        MainActivity principal = Robolectric.setupActivity(MainActivity.class);
        // The expected Tipo values are the ids' resource entry names, in the same order as
        // botones.
        String[] tarifas = {"BtnTG", "BtnTN", "BtnCE"};
        int[] botones = {R.id.BtnTG, R.id.BtnTN, R.id.BtnCE};
        for (int i = 0; i < botones.length; i++) {
            principal.findViewById(botones[i]).performClick();
            // getNextStartedActivity consumes the intent, so each pass of the loop reads only the
            // intent from its own click.
            Intent abierta = shadowOf(principal).getNextStartedActivity();
            assertEquals(ObtenerPreciosActivity.class.getName(), abierta.getComponent().getClassName());
            assertEquals(tarifas[i], abierta.getStringExtra("Tipo"));
        }
        principal.findViewById(R.id.BtnEstaciones).performClick();
        assertEquals(MostrarEstacionesActivity.class.getName(),
                shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
        // Nothing stored: no retry (AvisosTest stores one).
        assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
