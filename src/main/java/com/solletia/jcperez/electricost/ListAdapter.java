/*
 * Binds hourly prices to list rows: position i shows arrHora[i] as the hour and arrPrecio[i] as
 * the price. getView reuses recycled rows and resets their icon and colours before applying this
 * row's state. It shows an up or down arrow by comparing each price with the one before it. It
 * also colours rows whose price matches the given minimum or maximum.
 */
package com.solletia.jcperez.electricost;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapter extends BaseAdapter {

	private Context                 context;
	private ArrayList<String>       arrHora;
	private ArrayList<Double>       arrPrecio;
	private double                  precioMin;
	private double                  precioMax;

	public ListAdapter(Context context, ArrayList<String> arrHora, ArrayList<Double> arrPrecio, double precioMin, double precioMax) {

		this.context    = context;
		this.arrHora    = arrHora;
		this.arrPrecio  = arrPrecio;
		this.precioMin  = precioMin;
		this.precioMax  = precioMax;

	}

	@Override
	public int getCount() {

		// The row count comes from the prices, so arrHora must have at least as many entries,
		// since getView reads both at the same position.
		return arrPrecio.size();

	}

	@Override
	public Object getItem(int position) {

		return arrPrecio.get(position);

	}

	@Override
	public long getItemId(int position) {

		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);     

			rowView            = inflater.inflate(R.layout.item, parent, false);

		}

		TextView  hora      = (TextView) rowView.findViewById(R.id.tvHora  );
		TextView  precio    = (TextView) rowView.findViewById(R.id.tvPrecio);

		String sHora = arrHora.get(position);

		// Hour text is only set when it contains "-". For example, "13-14" becomes "13:00 h".
		// Without a dash, a recycled row keeps its old texts.
		if (sHora.indexOf("-") > -1){

			hora.setText   (sHora.substring(0, sHora.indexOf("-")) + ":00 h");
			final String euro = "\u20ac";
			precio.setText (String.valueOf(arrPrecio.get(position)) + " " + euro + "/kWh");

		}

		//Establecer tendencia del precio
		ImageView img  = (ImageView)rowView.findViewById(R.id.ivTendencia);

		double newVal = arrPrecio.get(position).doubleValue();

		// Clears any arrow left by a recycled row. The first row and rows with an unchanged price
		// get no icon.
		img.setImageResource(0);

		if (position > 0){

			// For example, a previous price of 0.10 and a current one of 0.12 shows the rising
			// icon.
			double lastVal = arrPrecio.get(position-1).doubleValue();
			if (lastVal > newVal) img.setImageResource(R.drawable.baja);
			if (lastVal < newVal) img.setImageResource(R.drawable.sube);

		}

		// The default colour is applied first so that highlights from a recycled row do not
		// persist.
		precio.setBackgroundColor(    Color.parseColor(context.getString(R.string.backgroundColorList)));   
		hora.setBackgroundColor    (  Color.parseColor(context.getString(R.string.backgroundColorList)));  
		img.setBackgroundColor     (  Color.parseColor(context.getString(R.string.backgroundColorList)));  

		// This is an exact double comparison, so the row must hold the very value passed as
		// precioMin.
		if (newVal == precioMin) {

			precio.setBackgroundColor(  Color.parseColor(context.getString(R.string.backgroundColorItemBarato))); 
			hora.setBackgroundColor  (  Color.parseColor(context.getString(R.string.backgroundColorItemBarato))); 
			img.setBackgroundColor   (  Color.parseColor(context.getString(R.string.backgroundColorItemBarato))); 

		} 

		// This check runs after the minimum check, so when the minimum equals the maximum the
		// expensive colour wins.
		if (newVal == precioMax) {

			precio.setBackgroundColor(  Color.parseColor(context.getString(R.string.backgroundColorItemCaro))); 
			hora.setBackgroundColor  (  Color.parseColor(context.getString(R.string.backgroundColorItemCaro))); 
			img.setBackgroundColor   (  Color.parseColor(context.getString(R.string.backgroundColorItemCaro))); 

		} 

		return rowView;

	}

}
