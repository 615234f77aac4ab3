/*
 * Downloads one day's prices in the background and schedules notification alarms at the cheapest
 * or dearest hour of each tariff that the user has enabled. onStartCommand takes the date from the
 * "Fecha" extra, or tomorrow if there is none, and starts AccesoWebREE with the start id.
 * doInBackground clears the stored retries, then fetches and parses the XML into the task's own
 * lists. On an exception while offline, it records the date with BBDDReintentos. onPostExecute
 * checks six preference flags and calls programarAvisoPrecio for each enabled one, then stops the
 * service for that start id.
 */
package com.solletia.jcperez.electricost;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ServicioAlarma extends Service {
	String TAG = "JCP------";

	@Override
	public void onCreate() {

	}

	public int onStartCommand(Intent intenc, int flags, int idArranque) {
		// Expects a "Fecha" extra in yyyyMMdd form; the daily alarm gives none, and then it is tomorrow.
		String [] param = {intenc.getStringExtra("Fecha")};
		if (param[0] == null) {
			GregorianCalendar calendarioAviso = new GregorianCalendar();
			// Adding to DAY_OF_YEAR carries over into the month and year, so the last day of a
			// year moves to the first day of the next.
			calendarioAviso.add(GregorianCalendar.DAY_OF_YEAR, 1);
			param[0] = new SimpleDateFormat("yyyyMMdd").format(calendarioAviso.getTime());
		}
		Log.d(TAG, "fecha " + param[0]);

		AccesoWebREE consulta = new AccesoWebREE();
		// The start id is stored so the task can call stopSelf(idArranque), which stops the
		// service only if no newer start request has arrived.
		consulta.idArranque = idArranque;
		// The task runs asynchronously and onStartCommand returns at once; the service stays alive
		// until onPostExecute stops it.
		consulta.execute(param);
		// Killed before it stops itself, it is started again with the same intent.
		return START_REDELIVER_INTENT;
	}

	public void onDestroy() {
		Log.d(TAG, "Destroy");
	}

	public IBinder onBind(Intent intencion) {
		return null;
	}

	private class AccesoWebREE extends AsyncTask<String, Void, String> {

		/**
		 * Filled from the parser. An index found in arrTG, arrTN or arrVE is used to look up that
		 * hour's label in arrHoras.
		 */
		private ArrayList<String> arrHoras = new ArrayList<String>();
		private ArrayList<Double> arrTG = new ArrayList<Double>();
		private ArrayList<Double> arrTN = new ArrayList<Double>();
		private ArrayList<Double> arrVE = new ArrayList<Double>();
		private String fecha;
		/**
		 * Set by onStartCommand before execute; used only by stopSelf in onPostExecute.
		 */
		private int idArranque;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... parametros) {
			String res = "";
			try {

				BBDDReintentos dBBDDR = new BBDDReintentos(getApplicationContext());
				// Stored retries are cleared before every attempt; a failure while offline stores
				// this date again in the catch block.
				dBBDDR.borrarReintentos();

				fecha = parametros[0];

				URL url = new URL("http://www.esios.ree.es/Solicitar/PVPC_DD_"+
						parametros[0] + ".xls&es");
				Log.d("JCP-----", "URL " + url.toString());
				HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
				Log.d("JCP-----", "Conexion ");
				// A non-200 response skips parsing, so arrTG stays empty and the result is "-1".
				if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
					SAXParserFactory fabrica = SAXParserFactory.newInstance();
					fabrica.setNamespaceAware(true);
					SAXParser parser = fabrica.newSAXParser();
					XMLReader lector = parser.getXMLReader();
					ManejadorXMLREE manejadorXMLREE = new ManejadorXMLREE();
					lector.setContentHandler(manejadorXMLREE);
					InputSource in = new InputSource(conexion.getInputStream());
					in.setEncoding("ISO-8859-1");
					lector.parse(in);
					arrHoras = manejadorXMLREE.getArrHora();
					arrTG = manejadorXMLREE.getArrTarifaGeneral();
					arrTN = manejadorXMLREE.getArrTarifaNocturna();
					arrVE = manejadorXMLREE.getArrTarifaVehiculo();
				}
				conexion.disconnect();

				// Success is judged on the general tariff list alone; the night and vehicle lists
				// are used as they are.
				if (arrTG != null && arrTG.size() >= 1) {
					res = "1";
				} else {
					res = "-1";
				}

			} catch (Exception e) {

				// A retry is recorded only when the failure comes with no connected network, or
				// when the connectivity service is unavailable; an error while connected records
				// nothing.
				ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
				if (cm != null) {
					NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
					if(activeNetwork == null || !activeNetwork.isConnected()){
						BBDDReintentos dBBDDR = new BBDDReintentos(getApplicationContext());
						dBBDDR.borrarReintentos();
						dBBDDR.guardarReintento(parametros[0]);
					}
				}else{
					BBDDReintentos dBBDDR = new BBDDReintentos(getApplicationContext());
					dBBDDR.borrarReintentos();
					dBBDDR.guardarReintento(parametros[0]);
				}


				Log.d(TAG, "ERRORRRRRRRRRRR..." + e.toString());
				res = "-1";
			}
			return res;
		}

		protected void onPostExecute(String resul) {


			// Any result other than "-1" reads the six flags, which default to false, so nothing
			// is scheduled until the user enables one.
			if (!"-1".equals(resul)) {
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				boolean avisoMaxTG = pref.getBoolean("avisoAltoTG", false);
				boolean avisoMinTG = pref.getBoolean("avisoBajoTG", false);
				boolean avisoMaxTN = pref.getBoolean("avisoAltoTN", false);
				boolean avisoMinTN = pref.getBoolean("avisoBajoTN", false);
				boolean avisoMaxCE = pref.getBoolean("avisoAltoCE", false);
				boolean avisoMinCE = pref.getBoolean("avisoBajoCE", false);

				int i = 0;
				if (avisoMinTG) {
					// indexOf finds the first occurrence of the minimum, so when several hours
					// tie, the earliest hour is chosen.
					i = arrTG.indexOf(Collections.min(arrTG));
					Log.d(TAG, getString(R.string.horamenorTG) + arrHoras.get(i));
					// Request codes 1 to 6 give each tariff and extreme its own PendingIntent, so
					// rescheduling one does not replace the others.
					programarAvisoPrecio(getString(R.string.tarifageneral),
							getString(R.string.masbaratodia),
							arrHoras.get(i), 1);
				}
				if (avisoMinTN) {
					i = arrTN.indexOf(Collections.min(arrTN));
					Log.d(TAG, getString(R.string.horamenorTN) + arrHoras.get(i));
					programarAvisoPrecio(getString(R.string.tarifanocturna),
							getString(R.string.masbaratodia),
							arrHoras.get(i), 2);
				}
				if (avisoMinCE) {
					i = arrVE.indexOf(Collections.min(arrVE));
					Log.d(TAG, getString(R.string.horamenorVE) + arrHoras.get(i));
					programarAvisoPrecio(getString(R.string.CocheElectrico),
							getString(R.string.masbaratodia),
							arrHoras.get(i), 3);
				}

				if (avisoMaxTG) {
					i = arrTG.indexOf(Collections.max(arrTG));
					Log.d(TAG, getString(R.string.horamayorTG) + arrHoras.get(i));
					programarAvisoPrecio(getString(R.string.tarifageneral),
							getString(R.string.mascarodia),
							arrHoras.get(i), 4);
				}
				if (avisoMaxTN) {
					i = arrTN.indexOf(Collections.max(arrTN));
					Log.d(TAG, getString(R.string.horamayorTN) + arrHoras.get(i));
					programarAvisoPrecio(getString(R.string.tarifanocturna),
							getString(R.string.mascarodia),
							arrHoras.get(i), 5);
				}
				if (avisoMaxCE) {
					i = arrVE.indexOf(Collections.max(arrVE));
					Log.d(TAG, getString(R.string.horamayorVE) + arrHoras.get(i));
					programarAvisoPrecio(getString(R.string.CocheElectrico),
							getString(R.string.mascarodia),
							arrHoras.get(i), 6);
				}
			}
			// Runs on every result, including "-1", so a failed fetch also ends this start
			// request.
			stopSelf(idArranque);
		}

		protected void onCancelled() {

		}

		/**
		 * Builds the alarm time from the starting hour of the label on the current day, decides
		 * whether to schedule it, and sets a one-shot RTC_WAKEUP alarm that starts
		 * ServicioAvisoPrecio.
		 */
		private void programarAvisoPrecio(String titulo, String desc,
				String strHora, int numAlarm) {
			AlarmManager gestorAlarmas = (AlarmManager) getApplicationContext()
					.getSystemService(ALARM_SERVICE);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			String s;
			// A label such as "13-14" gives "13", and a label with no dash is used whole; either
			// way it must be digits, or parseInt throws.
			if (strHora.indexOf("-") > -1) {
				s = strHora.substring(0, strHora.indexOf("-"));
			} else {
				s = strHora;
			}

			int numHoraIni = Integer.parseInt(s);
			cal.set(Calendar.HOUR_OF_DAY, numHoraIni);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			String fechaAlarm = new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
			boolean bProgramarAviso = true;
			// For a query about today, the alarm is dropped only once more than an hour has passed
			// since the hour began. For hour 13, a run at 13:40 keeps it, and AlarmManager fires a
			// past time at once; a run at 14:30 drops it.
			if(fechaAlarm.equals(fecha)){
				//Programar el aviso sólo si estamos menos de 1 hora después de la hora programada
				if(System.currentTimeMillis() > (cal.getTimeInMillis() + 3600*1000L )){
					bProgramarAviso = false;
				}
			}else{
				//Si la fecha del aviso es posterior a la consultada no se programa; si no, se pasa al día siguiente
				try{
					DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					Date dateAlarm = sdf.parse(fechaAlarm);
					Date dateConsulta = sdf.parse(fecha);
					// With the daily call, the queried date is tomorrow and today is not after it,
					// so cal moves one day forward to tomorrow at that hour; a query date earlier
					// than today schedules nothing.
					if(dateAlarm.after(dateConsulta)){
						bProgramarAviso = false;
					}else{
						cal.add(Calendar.DAY_OF_YEAR, 1);
					}
				}catch(Exception e){
					// If parsing fails, bProgramarAviso stays true and cal stays on today.
					Log.d(TAG, "ERROR" + e.getMessage());
				}
			}

			if (bProgramarAviso) {
				Intent intentForService = new Intent(getApplicationContext(),
						ServicioAvisoPrecio.class);
				intentForService.putExtra("Titulo", titulo);
				// The text shows the hour span: hour 13 gives "13:00 - 14:00", and hour 23 gives
				// "23:00 - 24:00".
				intentForService.putExtra("Desc", desc + " " + numHoraIni
						+ ":00 - " + (numHoraIni + 1) + ":00");
				PendingIntent service = PendingIntent.getService(getApplicationContext(),
						numAlarm, intentForService, PendingIntent.FLAG_UPDATE_CURRENT);
				// A single alarm for this request code; a later call with the same numAlarm
				// replaces its extras through FLAG_UPDATE_CURRENT.
				gestorAlarmas.set(AlarmManager.RTC_WAKEUP,
						cal.getTimeInMillis(), service);
			}
		}
	}
}
