package com.solletia.jcperez.electricost;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that splits "Data" cells into an hour list and three tariff lists by column position
 * within each "Row".
 */
public class ManejadorXMLREE extends DefaultHandler {

    //*** Propiedades para almacenar datos del analisis del XML
    private int                 numRow;
    private int                 numData;
    private ArrayList<String>   arrHora;
    private ArrayList<Double>   arrTarifaNocturna;
    private ArrayList<Double>   arrTarifaGeneral;
    private ArrayList<Double>   arrTarifaVehiculo;
    private StringBuilder       cadena;	

    public ManejadorXMLREE() {

        super();

        numRow  = 0;
        numData = 0;
    }

    /*
     * Getters
     */

    public ArrayList<String>    getArrHora              ()                            {return arrHora             ;}
    public ArrayList<Double>    getArrTarifaNocturna    ()                            {return arrTarifaNocturna   ;}
    public ArrayList<Double>    getArrTarifaGeneral     ()                            {return arrTarifaGeneral    ;}
    public ArrayList<Double>    getArrTarifaVehiculo    ()                            {return arrTarifaVehiculo   ;}

    /**
     * Lists are created here, so the getters return null until a document has started parsing.
     */
    @Override
    //Al principio del documento XML
    public void startDocument() throws SAXException {

        //Cadena para almacenar el contenido de texto
        cadena              = new StringBuilder();

        //Listas para los valores de cada columna
        arrTarifaNocturna   = new ArrayList<Double>();
        arrTarifaGeneral    = new ArrayList<Double>();
        arrTarifaVehiculo   = new ArrayList<Double>();
        arrHora             = new ArrayList<String>();
    }

    @Override
    //Apertura de etiqueta
    public void startElement(String uri, String nombreLocal,
                             String nombreCualif, Attributes atr) throws SAXException {
        //Borrar la cadena que almacena texto
        cadena.setLength(0);

        if (nombreLocal.equals("Row")) {

            // numRow counts rows from 1, and numData restarts so each row's cells are numbered
            // from 0.
            numRow++;
            numData = 0;
        }

    }

    @Override
    //Lectura de caracteres por cada etiqueta
    public void characters(char[] ch, int comienzo, int lon) {

        cadena.append(ch, comienzo, lon);

    }

    @Override
    //Cierre de etiqueta
    public void endElement(String uri, String nombreLocal, String nombreCualif) throws SAXException {

        //*** Vamos obteniendo cada uno de los datos correspondientes a las etiquetas sencillas.
        //*** La primera columna es la hora; se omiten las cuatro primeras filas.

        if (nombreLocal.equals("Data") && numRow > 4){

            // Column 1 feeds the general tariff and column 2 the night one; columns past 3 are
            // counted but dropped.
            switch (numData) {

                case 0:

                    arrHora.add(cadena.toString());
                    break;
                case 1:

                    // A non-numeric cell makes parseDouble throw NumberFormatException, which ends
                    // the parse.
                    arrTarifaGeneral.add  (   Double.parseDouble(cadena.toString()));
                    break;
                case 2:

                    arrTarifaNocturna.add (   Double.parseDouble(cadena.toString()));
                    break;
                case 3:

                    arrTarifaVehiculo.add (   Double.parseDouble(cadena.toString()));
                    break;

            }

            numData++;

        }
        
    }

    @Override
    //Al final del documento XML
    public void endDocument() throws SAXException {

    }
}
