/*
 * Stand-in for the two web servers the app reads, which can't be had here: the price server
 * (one Excel 2003 XML spreadsheet of hourly prices per day) and the charging-station server (a
 * page listing the stations). One local HTTP server plays both. It sets itself as the JVM's HTTP
 * proxy (http.proxyHost/http.proxyPort), so the app's URLs stay as written.
 *
 * Its data folder holds:
 *   precios-<yyyyMMdd>.csv  a line per hour: "HH-HH;general;nocturna;vehiculo"
 *   estaciones.csv          a line per station: "descripcion;direccion;latitud;longitud"
 * A day without its file, or a page without its data, is answered with 404.
 */
package servidorsimulado;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServidorSimulado {

    private static final Pattern HOJA = Pattern.compile("^/Solicitar/PVPC_DD_(\\d{8})\\.xls");

    private final File datos;
    private final HttpServer servidor;

    public ServidorSimulado(File datos) throws IOException {
        this.datos = datos;
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        servidor.createContext("/", this::responder);
        servidor.start();
        System.setProperty("http.proxyHost", servidor.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(servidor.getAddress().getPort()));
    }

    /** Stops answering; the proxy settings stay, so the app's requests then fail to connect. */
    public void parar() {
        servidor.stop(0);
    }

    private void responder(HttpExchange peticion) throws IOException {
        String ruta = peticion.getRequestURI().getPath();
        Matcher hoja = HOJA.matcher(ruta);
        boolean esHoja = hoja.find();
        String cuerpo = null;
        if (esHoja) {
            cuerpo = hoja(new File(datos, "precios-" + hoja.group(1) + ".csv"));
        } else if (ruta.startsWith("/index.php/mod.puntos/")) {
            cuerpo = estaciones(new File(datos, "estaciones.csv"));
        }
        // The app reads the spreadsheet as ISO-8859-1 and the station page in the default UTF-8.
        byte[] bytes = cuerpo == null ? new byte[0]
                : cuerpo.getBytes(esHoja ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        peticion.sendResponseHeaders(cuerpo == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream salida = peticion.getResponseBody()) {
            salida.write(bytes);
        }
    }

    /** Four rows of title and headings, then a row per hour: range, general, night, vehicle. */
    private static String hoja(File fichero) throws IOException {
        if (!fichero.isFile()) return null;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
                + "<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\""
                + " xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n"
                + "<Worksheet ss:Name=\"PVPC\"><Table>\n");
        fila(xml, "Precios horarios de la electricidad (€/kWh)");
        fila(xml, "Día " + fichero.getName().substring(8, 16));
        fila(xml);
        fila(xml, "Hora", "Tarifa general", "Tarifa nocturna", "Vehículo eléctrico");
        for (String linea : lineas(fichero)) {
            String[] celdas = linea.split(";");
            xml.append("<Row><Cell><Data ss:Type=\"String\">").append(celdas[0]).append("</Data></Cell>");
            for (int i = 1; i < celdas.length; i++) {
                xml.append("<Cell><Data ss:Type=\"Number\">").append(celdas[i]).append("</Data></Cell>");
            }
            xml.append("</Row>\n");
        }
        return xml.append("</Table></Worksheet></Workbook>\n").toString();
    }

    private static void fila(StringBuilder xml, String... textos) {
        xml.append("<Row>");
        for (String texto : textos) {
            xml.append("<Cell><Data ss:Type=\"String\">").append(texto).append("</Data></Cell>");
        }
        xml.append("</Row>\n");
    }

    /** Per station: its description in document.write, its address line, its point in a link. */
    private static String estaciones(File fichero) throws IOException {
        if (!fichero.isFile()) return null;
        StringBuilder pagina = new StringBuilder("<html><body>\n");
        for (String linea : lineas(fichero)) {
            String[] campos = linea.split(";");
            pagina.append("<script>document.write('").append(campos[0]).append("');</script>\n")
                  .append(campos[1]).append("<br/>\n")
                  .append("<a href=\"/index.php/mod.puntos/mem.detalle/latitud.").append(punto(campos[2]))
                  .append("/longitud.").append(punto(campos[3])).append("/\">Ver</a>\n");
        }
        return pagina.append("</body></html>\n").toString();
    }

    /** The page writes a coordinate's decimal point as "%232E%23". */
    private static String punto(String coordenada) {
        return coordenada.trim().replace(".", "%232E%23");
    }

    private static List<String> lineas(File fichero) throws IOException {
        List<String> lineas = Files.readAllLines(fichero.toPath(), StandardCharsets.UTF_8);
        lineas.removeIf(linea -> linea.trim().isEmpty());
        return lineas;
    }
}
