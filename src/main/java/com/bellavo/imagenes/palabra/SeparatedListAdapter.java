/*
 * The list's flat positions run through the sections in order, each section taking its header row
 * plus its own rows. localiza turns a flat position back into a section and a row, and getItem,
 * isEnabled and getView all go through it, so every lookup walks the sections from the first.
 * Counts are read live from each section, so a section that grows or shrinks moves the positions
 * of every later one, and getCount follows it.
 */
package com.bellavo.imagenes.palabra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins several adapters in one list, in the order they are added, each one under a header row
 * that shows its title. getItem gives the title on a header row and the section's own item on
 * the others. Header rows cannot be clicked.
 */
public class SeparatedListAdapter extends BaseAdapter {
	private final LayoutInflater inflador;
	private final List<String> cabeceras = new ArrayList<String>();
	private final List<Adapter> secciones = new ArrayList<Adapter>();

	public SeparatedListAdapter(Context context) {
		inflador = LayoutInflater.from(context);
	}

	public void addSection(String header, Adapter section) {
		cabeceras.add(header);
		secciones.add(section);
	}

	/**
	 * Section that holds the list position, and the row inside it: {seccion, fila}, where fila
	 * is -1 on the section's header.
	 */
	private int[] localiza(int position) {
		int seccion = 0;
		// Each section spans its count plus one rows. For example, with counts 2 and 3, getCount
		// is 7, and position 4 is past the first section: 4 > 2, so 3 rows are skipped, leaving 1
		// in section 1, and 1 > 3 is false, giving {1, 0}. Position 3 gives {1, -1}, the header. A
		// position at or past getCount runs beyond the last section, and secciones.get throws.
		while (position > secciones.get(seccion).getCount()) {
			position -= secciones.get(seccion).getCount() + 1;
			seccion++;
		}
		return new int[] { seccion, position - 1 };
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter seccion : secciones)
			total += seccion.getCount() + 1;
		return total;
	}

	@Override
	public Object getItem(int position) {
		int[] sitio = localiza(position);
		if (sitio[1] < 0)
			return cabeceras.get(sitio[0]);
		return secciones.get(sitio[0]).getItem(sitio[1]);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the flat positions themselves, so they change whenever an earlier section
		// changes size.
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled row by row, which keeps headers
		// unclickable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return localiza(position)[1] >= 0;
	}

	/** Headers use the same item_list row as the words, so any row can be reused for any other. */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] sitio = localiza(position);
		if (sitio[1] >= 0)
			return secciones.get(sitio[0]).getView(sitio[1], convertView, parent);
		TextView cabecera = (TextView) (convertView != null ? convertView : inflador.inflate(R.layout.item_list, parent, false));
		cabecera.setText(cabeceras.get(sitio[0]));
		return cabecera;
	}
}
