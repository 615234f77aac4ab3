package com.solletia.jcperez.electricost;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * On receipt, sets a daily repeating alarm at 23:00 today that starts ServicioAlarma to fetch
 * tomorrow's prices.
 */
public class ReceptorArranque extends BroadcastReceiver{

	@Override
	public void onReceive(Context contexto, Intent intencion) {
		AlarmManager gestorAlarmas = (AlarmManager) contexto.getSystemService(Context.ALARM_SERVICE);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);

		Intent intentForService = new Intent(contexto.getApplicationContext(),
				ServicioAlarma.class);
		// No date extra: the one intent is sent again each day, and the service asks for the day after.
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, replacing the extras
		// of any earlier one.
		PendingIntent service = PendingIntent.getService(contexto, 0,
				intentForService, PendingIntent.FLAG_UPDATE_CURRENT);

		gestorAlarmas.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, service);

	}
}
