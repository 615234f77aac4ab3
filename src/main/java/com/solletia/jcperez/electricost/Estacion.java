/*
 * Plain holder for one charging station's name, address and coordinates, filled through setters
 * and read back by getters, with no checking of the values.
 */
package com.solletia.jcperez.electricost;

/**
 * A charging station read from the station page.
 */
public class Estacion {

	/**
	 * Both strings stay null until their setters are called.
	 */
	private String descripcion;
	private String direccion;
	/**
	 * Both coordinates read 0.0 until set.
	 */
	private double latitud;
	private double longitud;

	public String getDescripcion() { return descripcion; }
	public void setDescripcion(String descripcion) { this.descripcion = descripcion; }

	public String getDireccion() { return direccion; }
	public void setDireccion(String direccion) { this.direccion = direccion; }

	public double getLatitud() { return latitud; }
	public void setLatitud(double latitud) { this.latitud = latitud; }

	public double getLongitud() { return longitud; }
	public void setLongitud(double longitud) { this.longitud = longitud; }
}
