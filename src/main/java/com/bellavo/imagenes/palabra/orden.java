/*
 * Orders strings alphabetically ignoring case, used by rellena to sort words.
 */
package com.bellavo.imagenes.palabra;

import java.util.Comparator;

public class orden implements Comparator<String> {

	    @Override
	    public int compare(String o1, String o2) {
	        return o1.compareToIgnoreCase(o2);
	    }
	}
