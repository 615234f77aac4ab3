/*
 * Fetches the hourly electricity prices for one tariff and one day, then shows them as a list and
 * as a line graph. onCreate sets up the graph, reads the tariff type from the "Tipo" extra and
 * starts an AccesoWebREE task for today's date in yyyyMMdd form. When a day is picked in
 * CalendarioActivity, onActivityResult clears the list and graph and starts a new task for that
 * day. The task checks the network, downloads the day's XML and parses it with ManejadorXMLREE in
 * the background. It writes the activity's arrHoras and arrTarifa fields and returns a status
 * string, which onPostExecute turns into a toast, a list adapter and a series on the UI thread.
 */
package com.solletia.jcperez.electricost;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ObtenerPreciosActivity extends ActionBarActivity {

    /**
     * Hour labels for the day shown; doInBackground replaces the whole list with the parser's
     * list, and onPostExecute hands it to ListAdapter together with arrTarifa.
     */
    private ArrayList<String> arrHoras = new ArrayList<String>();
    private ArrayList<Double> arrTarifa = new ArrayList<Double>();
    /**
     * Holds "BtnTG", "BtnTN" or "BtnCE", which pick the general, night or electric-vehicle price
     * column; it is kept so a day picked later in the calendar queries the same tariff.
     */
    private String tipo = "";

    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listadoprecios);

        GraphView graph = (GraphView) findViewById(R.id.grafica);
        // The X range is fixed at 0 to 24 so the hours spread across the full width; the Y bounds
        // are also manual and are set to the day's lowest and highest price once data arrives.
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMinX(0);
        graph.getViewport().setMaxX(24);
        graph.getViewport().setYAxisBoundsManual(true);


        graph.getGridLabelRenderer().setHorizontalLabelsVisible(true);
        graph.getGridLabelRenderer().setVerticalLabelsVisible(false);

        // A placeholder title; onPostExecute replaces it with the tariff name and the date.
        graph.setTitle("-");
        graph.setTitleColor(Color.BLACK);
        graph.setTitleTextSize(60);

        GregorianCalendar calendar = new GregorianCalendar();
        // The launching intent must carry extras; getExtras() returns null when there are none,
        // and this line then throws.
        tipo = getIntent().getExtras().getString("Tipo");
        // The task reads index 0 as the tariff type and index 1 as the date in yyyyMMdd form.
        String [] param = {tipo, new SimpleDateFormat("yyyyMMdd").format(calendar.getTime())};

        // An AsyncTask can be executed only once, so each query creates a new task.
        AccesoWebREE consulta = new AccesoWebREE();
        consulta.execute(param);

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("JCP--------", "onPause");
    }

    protected void onResume() {
        super.onResume();
        Log.d("JCP--------", "onResume");
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflar el menu; esto añade items a la barra de acción si está presente.
        getMenuInflater().inflate(R.menu.menu_listado, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The checks are separate ifs and do not return early, so the superclass still gets each
        // item and its result is returned.
        if (id == R.id.action_settings) {
            lanzarPreferencias(null);
        }

        if (id == R.id.acercaDe) {
            lanzarAcercaDe(null);
        }
        if (id == R.id.Calendario) {
            lanzarCalendario(null);
        }

        return super.onOptionsItemSelected(item);
    }


    public void lanzarAcercaDe(View view){
        Intent i = new Intent(this, AcercaDe.class);
        startActivity(i);
    }

    public void lanzarPreferencias(View view){
        Intent i = new Intent(this, Preferencias.class);
        startActivity(i);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void lanzarCalendario(View view){
        Intent i = new Intent(this, CalendarioActivity.class);
        // onActivityResult matches request code 111 to recognise the calendar's reply.
        startActivityForResult(i, 111);
    }

    public void onActivityResult(int req, int resul, Intent i) {
        super.onActivityResult(req, resul, i);
        switch (req) {
            case 111:
                if (resul == RESULT_OK) {

                        // The calendar returns the chosen day in the "Fecha" extra, and it is
                        // paired with the tipo that the first query used.
                        String [] param = {tipo, i.getStringExtra("Fecha")};
                        ListView listaPr = (ListView) findViewById(R.id.listaPrecios);
                        // The old hours, adapter and series are cleared first, so the previous
                        // day's data is not shown while the new query runs.
                        arrHoras.clear();
                        arrTarifa = null;
                        listaPr.setAdapter(null);
                        GraphView graph = (GraphView) findViewById(R.id.grafica);
                        graph.removeAllSeries();
                        AccesoWebREE consulta = new AccesoWebREE();
                        consulta.execute(param);
                }
        }
    }

    /**
     * Runs one price query. onPreExecute shows a spinner, doInBackground fetches and parses off
     * the UI thread, and onPostExecute renders the result. The status is "1" for data found, "-1"
     * for no data or any exception, "-2" for no connection, and null when the type parameter is
     * null.
     */
    private class AccesoWebREE extends AsyncTask<String, Void, String> {
        private ProgressDialog progreso;
        /**
         * Chosen in doInBackground from the outer tipo field, and used in the graph title in every
         * branch of onPostExecute.
         */
        private String tituloGraf;
        /**
         * Starts as yyyyMMdd from parametros[1]; onPostExecute rewrites it as dd-MM-yyyy for the
         * toasts and the title.
         */
        private String fecha;

        @Override
        protected void onPreExecute() {
            progreso = new ProgressDialog(ObtenerPreciosActivity.this);
            progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progreso.setMessage(getResources().getString(R.string.Obteniendodatos));
            // The spinner cannot be dismissed by the user, so it stays until onPostExecute or
            // onCancelled closes it.
            progreso.setCancelable(false);
            progreso.show();
        }

        @Override
        protected String doInBackground(String... parametros) {
            String res = "";
            try {

                fecha = parametros[1];

                // The title comes from the activity's tipo field, while the price column comes
                // from parametros[0]; every call shown passes tipo as parametros[0].
                if(tipo.equals("BtnTG")) tituloGraf = getString(R.string.tarifageneral);
                if(tipo.equals("BtnTN")) tituloGraf = getString(R.string.tarifanocturna);
                if(tipo.equals("BtnCE")) tituloGraf = getString(R.string.CocheElectrico);

                //Comprobar internet
                ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
                if (cm != null) {

                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    // With no active network, or one that is not connected, the result is "-2" and
                    // no request is made.
                    if(activeNetwork == null || !activeNetwork.isConnected()){
                        res = "-2";
                    }else{
                        if (parametros[0] != null) {
                            URL url = new URL("http://www.esios.ree.es/Solicitar/PVPC_DD_"+ parametros[1] + ".xls&es");
                            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
                            Log.d("JCP-----", "Conexion ");
                            // Only an HTTP 200 response is parsed; any other status skips parsing,
                            // and arrHoras and arrTarifa keep whatever they held before.
                            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                SAXParserFactory fabrica = SAXParserFactory.newInstance();
                                fabrica.setNamespaceAware(true);
                                SAXParser parser = fabrica.newSAXParser();
                                XMLReader lector = parser.getXMLReader();
                                ManejadorXMLREE manejadorXMLREE = new ManejadorXMLREE();
                                lector.setContentHandler(manejadorXMLREE);
                                InputSource in = new InputSource(conexion.getInputStream());
                                // The response bytes are read as ISO-8859-1.
                                in.setEncoding("ISO-8859-1");
                                lector.parse(in);
                                // The background thread assigns the activity fields here;
                                // onPostExecute reads them only after doInBackground has returned.
                                arrHoras = manejadorXMLREE.getArrHora();
                                if (parametros[0].equals("BtnTG")) {
                                    arrTarifa = manejadorXMLREE.getArrTarifaGeneral();
                                }
                                if (parametros[0].equals("BtnTN")) {
                                    arrTarifa = manejadorXMLREE.getArrTarifaNocturna();
                                }
                                if (parametros[0].equals("BtnCE")) {
                                    arrTarifa = manejadorXMLREE.getArrTarifaVehiculo();
                                }
                            }
                            conexion.disconnect();

                            //Si vienen más de 24 horas se descarta la hora 25
                            if(arrTarifa.size() > 24) arrTarifa.remove(24);
                            if(arrHoras.size() > 24) arrHoras.remove(24);

                            // A non-empty price list counts as success; the rendering branch
                            // depends on this, because Collections.min and max throw on an empty
                            // list.
                            if (arrTarifa != null && arrTarifa.size() >= 1) {
                                res = "1";
                            } else {
                                res = "-1";
                            }
                        } else {
                            // A null result is neither "-1" nor "-2", so onPostExecute takes its
                            // rendering branch.
                            res = null;
                        }
                    }

                }else{
                    res = "-2";
                }



            } catch (Exception e) {
                e.printStackTrace();
                Log.d("JCP-----", "ERRORRRRRRRRRRR..." + e.toString());
                // Any exception thrown while downloading or parsing is reported to the user as "no
                // data found" for that date.
                res = "-1";
            }
            return res;
        }

        protected void onPostExecute(String resul) {
            ListView lista = (ListView) findViewById(R.id.listaPrecios);

            // Slices the yyyyMMdd string: characters from 6 on are the day, 4 to 5 are the month
            // and 0 to 3 are the year, which gives dd-MM-yyyy.
            fecha = fecha.substring(6) + "-" + fecha.substring(4, 6) + "-" + fecha.substring(0, 4);

            // Both failure branches still set the title and remove all series, so no graph from an
            // earlier day stays on screen.
            if ("-1".equals(resul)) {
                Toast toast1 = Toast.makeText(getApplicationContext(), getString(R.string.nosehanencontradodatos) + fecha, Toast.LENGTH_LONG);
                toast1.show();
                GraphView graph = (GraphView) findViewById(R.id.grafica);
                graph.setTitle(tituloGraf + ": " + fecha);
                graph.removeAllSeries();
            } else if ("-2".equals(resul)) {
                Toast toast1 = Toast.makeText(getApplicationContext(), getString(R.string.nohayconexionalared), Toast.LENGTH_LONG);
                toast1.show();
                GraphView graph = (GraphView) findViewById(R.id.grafica);
                graph.setTitle(tituloGraf + ": " + fecha);
                graph.removeAllSeries();
            } else {
                // The adapter receives the day's lowest and highest price along with both lists.
                ListAdapter adapter = new ListAdapter(ObtenerPreciosActivity.this, arrHoras, arrTarifa, Collections.min(arrTarifa), Collections.max(arrTarifa));
                lista.setAdapter(adapter);
                Toast toast1 = Toast.makeText(getApplicationContext(), getString(R.string.preciosparael)+ " " + fecha, Toast.LENGTH_LONG);
                toast1.show();

                GraphView graph = (GraphView) findViewById(R.id.grafica);
                graph.setTitle(tituloGraf + ": " + fecha);
                // The Y axis spans exactly from the cheapest hour to the dearest hour.
                graph.getViewport().setMinY(Collections.min(arrTarifa));
                graph.getViewport().setMaxY(Collections.max(arrTarifa));


                // One point per hour, at most 24 after the trim done in doInBackground (23 on the day
                // the clocks go forward): a point left empty would stop the series.
                DataPoint[] arrDP = new DataPoint[arrTarifa.size()];

                // Hours 1 to 22 are plotted at x = j. With 23 prices, j stops at 22, so no point
                // is placed at 23.3 and the last point sits at x = 22.
                for (int j = 0; j < arrTarifa.size() && j < 24; j++) {
                    if(j == 0){
                        //La primera hora se sitúa en 0.3 en el eje X
                        arrDP[j] = new DataPoint(0.3, arrTarifa.get(j));
                    }else{
                        if(j == 23){
                            //Caso de la ultima hora
                            arrDP[j] = new DataPoint(23.3, arrTarifa.get(j));
                        }else{
                            arrDP[j] = new DataPoint(j, arrTarifa.get(j));
                        }

                    }
                }
                LineGraphSeries<DataPoint> series = new LineGraphSeries<DataPoint>(arrDP);
                // The colour resource must be a string that Color.parseColor accepts, such as
                // "#RRGGBB"; otherwise it throws IllegalArgumentException.
                series.setColor(Color.parseColor(getString(R.string.colorSerieGrafica)));
                graph.addSeries(series);
            }
            // The spinner is closed after every branch, once rendering is done.
            progreso.dismiss();
        }

        /**
         * onPostExecute does not run for a cancelled task, so the spinner is closed here in that
         * case.
         */
        protected void onCancelled() {
            progreso.dismiss();
        }
    }
}
