package com.solletia.jcperez.electricost;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Map of charging stations plus the device position, which is kept updated from GPS and network
 * providers while the activity is in the foreground.
 */
public class MostrarEstacionesActivity extends ActionBarActivity implements GoogleMap.OnMapClickListener, LocationListener {

	private LocationManager manejador; 
	public   GoogleMap mapa;
	public   LatLng latUPV  = new LatLng(39.46862606, -0.3604187); 
	/**
	 * 120000 ms, the age gap after which a newer fix replaces the stored one whatever its
	 * accuracy.
	 */
	private final static long DOS_MINUTOS = 1000 * 60 * 2;
	private Marker marcaPos;
	private Location    mejorLocaliz;
	/**
	 * Only the first accepted fix moves the camera; later fixes just move the marker.
	 */
	private boolean isFirst = true;
	public ArrayList<Marker> arrMrkMsg = new ArrayList<Marker>();
	private ArrayList<Estacion> arrEstaciones = new ArrayList<Estacion> ();
	final static String TAG             = "JCP----";

	public GoogleMap getMapa() {
		return mapa;
	}

	public Location getMejorLocaliz() {
		return mejorLocaliz;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.mapaestaciones);	

		//Obtener mapa
		mapa = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

		mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		mapa.getUiSettings().setZoomControlsEnabled(false);
		mapa.getUiSettings().setCompassEnabled(true);

		//Centrar mapa en la posición inicial
		mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(latUPV, 14));

		//Obtener localización del sistema sobre el mapa
		manejador = (LocationManager) getSystemService(LOCATION_SERVICE);

		if (manejador.isProviderEnabled(LocationManager.GPS_PROVIDER)){

			// Both last known fixes are offered at start; actualizaMejorLocaliz ignores null and
			// keeps the better one.
			actualizaMejorLocaliz       (manejador.getLastKnownLocation (LocationManager.GPS_PROVIDER));

		}

		if (manejador.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){

			actualizaMejorLocaliz       (manejador.getLastKnownLocation (LocationManager.NETWORK_PROVIDER));

		}

		// The station download starts once per onCreate; stations go into arrEstaciones, which is
		// drawn when the task finishes.
		new AccesoWeb().execute();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_mapa, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		if (id == R.id.acercaDe) {
			lanzarAcercaDe(null);
		} 

		if (id == R.id.centrar) {
			LatLng ubicacion;
			if (mejorLocaliz != null) {

				ubicacion = new LatLng(mejorLocaliz.getLatitude(), mejorLocaliz.getLongitude());
				// Keeps the current zoom and only recentres; does nothing before any fix has been
				// received.
				mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(ubicacion, mapa.getCameraPosition().zoom ));
			}
		}

		return super.onOptionsItemSelected(item);

	}

	/**
	 * Para llamar al activity Acerca de
	 * @param view Vista desde la que se invoca a la llamada
	 */
	public void lanzarAcercaDe(View view){

		Intent i = new Intent(this, AcercaDe.class);
		startActivity(i);

	}

	/** 
	 * Si se vuelve a la aplicación es necesario activar los proveedores para 
	 * volver a recibir la localización
	 */
	@Override 
	protected void onResume() {

		super.onResume(); 

		activarProveedores(); 

	}

	/**
	 * Activa los proveedores para poder recibir la localización
	 */
	private void activarProveedores() {

		if (manejador != null) {

			Log.d(TAG, manejador.isProviderEnabled(LocationManager.NETWORK_PROVIDER) + "");
			if (manejador.isProviderEnabled(LocationManager.GPS_PROVIDER)){

				// GPS updates at most every 10000 ms and 5 m; network every 5000 ms and 10 m.
				manejador.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 5, this); 

			}

			if (manejador.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){

				manejador.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, this);

			}

		}

	}

	/**
	 * Cuando se pierde el foco para la aplicación se paran las actualizaciones
	 * de la posición
	 */
	@Override
	protected void onPause() {

		super.onPause();

		// Pairs with onResume so updates stop while the activity is not visible.
		manejador.removeUpdates(this);

	}

	/**
	 * Cuando se actualiza la localización llama a 'actualizaMejorLocaliz' para 
	 * guardar la más eficiente
	 */
	@Override
	public void onLocationChanged(Location location) {

		actualizaMejorLocaliz(location);

	}

	/**
	 * Los siguientes proveedores llaman a la activación de proveedores para 
	 * reactivarlos si se están desconectando
	 */

	@Override
	public void onProviderDisabled(String provider){ 

		activarProveedores();

	}

	@Override
	public void onProviderEnabled(String provider){

		activarProveedores();

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras){

		// Registering again with the same listener replaces the earlier request, so repeated calls
		// do not pile up listeners.
		activarProveedores();

	}

	/**
	 * Almacena la ultima localización óptima
	 * @param localiz
	 */
	private void actualizaMejorLocaliz(Location localiz) {

		//No existe localización previa o la precisión es 2 veces más baja ó el tiempo es 2 minutos mayor que el de la que se va a colocar
		if (localiz != null && ( mejorLocaliz == null || 
				localiz.getAccuracy() <  2 * mejorLocaliz.getAccuracy() || 
				localiz.getTime()     -      mejorLocaliz.getTime() > DOS_MINUTOS)) {

			Log.d(TAG, "Nueva mejor localizacion");

			LatLng ubicacion = new LatLng(localiz.getLatitude(), localiz.getLongitude());

			if (isFirst){
				mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(ubicacion, mapa.getCameraPosition().zoom));
				isFirst = false;
			}

			mejorLocaliz        = localiz;

			// Only one position marker is kept; the old one is removed before adding the new one.
			if (marcaPos != null)
				marcaPos.remove();

			marcaPos = mapa.addMarker(new MarkerOptions()
			.position(ubicacion)
			.title(getResources().getString(R.string.miubicacion))
			.anchor(0.5f, 0.5f)
			);

			Log.d(TAG, "latitud:" + localiz.getLatitude());
			Log.d(TAG, "longitud:" + localiz.getLongitude());

		}

	}	

	@Override
	public void onMapClick(LatLng puntoPulsado) {

	}

	/**
	 * Clase que realiza el acceso a la web
	 */
	private class AccesoWeb extends AsyncTask<String, Void, String> {

		private ProgressDialog progreso;

		@Override
		protected void onPreExecute() {

			progreso = new ProgressDialog(MostrarEstacionesActivity.this);
			progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progreso.setMessage(getResources().getString(R.string.Obteniendodatos));
			progreso.setCancelable(false);
			progreso.show();

		}

		@Override
		protected String doInBackground(String... param) {

			String res;
			try {
				ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = null;

				if (cm != null){

					networkInfo = cm.getActiveNetworkInfo();

				} else {

					//** No se puede obtener el estado de la red
					return "-2";

				}

				if (networkInfo != null && networkInfo.isConnected()) {

					//** Conectarse al servidor web
					URL url = new URL("http://www.movele.es/index.php/mod.puntos/mem.mapa/relmenu.20/regini.0/numregs.80000");
					HttpURLConnection conexion = (HttpURLConnection) url.openConnection();

					if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {

						// Se crea un buffer con el resultado de la conexión al servidor
						BufferedReader buffer = new BufferedReader(new InputStreamReader(conexion.getInputStream()));

						// Se crea un string para almacenar la línea leida del buffer
						String line = buffer.readLine();
						// isEstacion is true between a description line and its longitude line;
						// est is only non-null in that span.
						boolean isEstacion = false;
						Estacion est = null;

						//Mientras se lean datos desde el buffer se procesan.
						while (line != null) {

							//Procesar para obtener dirección
							if (isEstacion){
								// Lines holding "<br/>" but not exactly "<br/>" are taken as the
								// address; each such line overwrites the previous one.
								if (line.contains("<br/>") && !"<br/>".equals(line)) {

									est.setDireccion(line);

								}

								if (line.contains("latitud")) {

									String lat = line.substring(line.indexOf("latitud."));
									// The coordinate lies between "latitud." and the next "/"
									// after it; the "%232E%23" sequence is turned into a decimal
									// point before parsing.
									est.setLatitud(Double.parseDouble(lat.substring(("latitud.").length(),lat.indexOf("/")).replace("%232E%23", ".")));

								}

								if (line.contains("longitud")) {

									String longi = line.substring(line.indexOf("longitud."));
									est.setLongitud(Double.parseDouble(longi.substring(("longitud.").length(),longi.indexOf("/")).replace("%232E%23", ".")));
									// A station is stored only once its longitude is read, which
									// closes that station's block.
									arrEstaciones.add(est);
									isEstacion = false;
									est = null;

								}

							}

							//Procesar para descripción
							if (line.contains("document.write('")){

								isEstacion = true;
								est = new Estacion();
								String desc = line.substring(line.indexOf("document.write('"));
								// The description is the text between "document.write('" and the
								// last quote on the line.
								desc = desc.substring(("document.write('").length(), desc.lastIndexOf("'"));
								est.setDescripcion(desc);

							}

							//Leer la siguiente línea del buffer
							line = buffer.readLine();

						}

						//Cerrar el buffer
						buffer.close();

					}

					//Cerrar la conexión
					conexion.disconnect();

					// Set even when the response code was not 200, in which case no stations were
					// added.
					res = "1";

				} else {

					//** Sin conexión a la red
					res = "-2";

				}
			}
			catch(Exception e) {

				res = null;
				Log.d("JCP-----", "ERRORRRRRRRRRRR..." + e.toString());

			}

			return res;

		}

		@Override
		protected void onPostExecute(String res) {

			//* Ocultar popup de progreso
			progreso.dismiss();

			// Null from an exception falls into the else branch and draws whatever stations were
			// parsed before the failure.
			if ("-2".equals(res)) { //No conexión a la red

				Toast toast1 = Toast.makeText(getApplicationContext(), getString(R.string.nohayconexionalared)  , Toast.LENGTH_LONG);      
				toast1.show();

			} else {

				for (int i = 0; i < arrEstaciones.size(); i++) {

					Estacion est = arrEstaciones.get(i);
					LatLng latlng = new LatLng(est.getLatitud(), est.getLongitud());

					mapa.addMarker(new MarkerOptions()
					.position (latlng)
					.title    ( Html.fromHtml(est.getDescripcion()).toString())
					.snippet  ( est.getDireccion() == null ? null : Html.fromHtml(est.getDireccion()).toString())
					.icon     (BitmapDescriptorFactory.fromResource(R.drawable.battery_charge))
					.anchor   (0.5f, 0.5f)
							);

				}

			}

		}

		@Override
		protected void onCancelled() {

			//* Ocultar popup de progreso
			progreso.dismiss();

		}

	}

}
