/*
 * Drives MainActivity2 as a user would. It fills editChars, picks a length in the longitud spinner
 * and taps btnGenerar. It then pumps the main looper until the button is enabled again, which
 * marks the end of the search. Found words are read back from the resultado list, skipping header
 * rows. buscar, espera and palabras are static and package-visible, so MainActivity2Test reuses
 * them, and each test here opens its own activity.
 */
package com.bellavo.imagenes.palabra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.ClipboardManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The search, from the screen, with the dictionary made from wspanish. */
@RunWith(RobolectricTestRunner.class)
public class BusquedaTest {

	/** Types the letters, picks the length and taps Buscar; returns once the list is filled. */
	static void buscar(MainActivity2 actividad, String letras, int longitud) throws InterruptedException {
		((EditText) actividad.findViewById(R.id.editChars)).setText(letras);
		((Spinner) actividad.findViewById(R.id.longitud)).setSelection(longitud - 3);
		// The spinner's first entry is length 3, so the index set above is the length minus 3:
		// length 4 is index 1.
		actividad.findViewById(R.id.btnGenerar).performClick();
		espera(actividad);
	}

	/** Lets the search started by Buscar finish. */
	static void espera(MainActivity2 actividad) throws InterruptedException {
		Button buscar = actividad.findViewById(R.id.btnGenerar);
		// tareaGenerar works on a background thread and hands its result back on the main one.
		for (int i = 0; i < 3000 && !buscar.isEnabled(); i++) {
			// Sleeping gives the search time to run, and idle then runs whatever has been posted
			// to the main looper. 3000 rounds of 10 ms allow about 30 seconds before the assert
			// below fails.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(buscar.isEnabled());
	}

	/** The words that the list shows, in its order. */
	static List<String> palabras(MainActivity2 actividad) {
		ListView lista = actividad.findViewById(R.id.resultado);
		List<String> palabras = new ArrayList<String>();
		// Header rows give their title String, so only Map rows, whose "name" entry is the word,
		// are collected.
		for (int i = 0; i < lista.getCount(); i++)
			if (lista.getItemAtPosition(i) instanceof Map)
				palabras.add((String) ((Map<?, ?>) lista.getItemAtPosition(i)).get("name"));
		return palabras;
	}

	private static MainActivity2 abre() {
		return Robolectric.buildActivity(MainActivity2.class).setup().get();
	}

	private static List<String> busca(String letras, int longitud) throws InterruptedException {
		MainActivity2 actividad = abre();
		buscar(actividad, letras, longitud);
		return palabras(actividad);
	}

	@Test
	public void buscaLasPalabrasDeLasLetras() throws InterruptedException {
		MainActivity2 actividad = abre();
		EditText letras = actividad.findViewById(R.id.editChars);
		Button buscar = actividad.findViewById(R.id.btnGenerar);
		letras.setText("ro ma");
		((Spinner) actividad.findViewById(R.id.longitud)).setSelection(1);
		buscar.performClick();
		// Right after the tap, before the looper runs, the progress dialog is up and Buscar is
		// disabled.
		Dialog espera = ShadowDialog.getLatestDialog();
		assertTrue(espera instanceof ProgressDialog && espera.isShowing());
		assertEquals("Buscando...", shadowOf((ProgressDialog) espera).getMessage().toString());
		assertFalse(buscar.isEnabled());

		espera(actividad);
		assertFalse(espera.isShowing());
		// The space is dropped and the letters are upper-cased, so "ro ma" is shown back as ROMA.
		// Spinner index 1 above is length 4.
		assertEquals("ROMA", letras.getText().toString());
		// These are the anagrams of ROMA, each letter used once, in alphabetical order.
		assertEquals(Arrays.asList("AMOR", "MARO", "MORA", "RAMO", "ROMA"), palabras(actividad));

		buscar(actividad, "pero", 4);
		assertEquals(Arrays.asList("PEOR", "PERO", "REPO"), palabras(actividad));

		// Seventeen different letters.
		buscar(actividad, "ABCDEFGHIJLMNOPRS", 3);
		// Only two of the words are checked for this long set of letters.
		assertTrue(palabras(actividad).containsAll(Arrays.asList("MAR", "SOL")));
	}

	@Test
	public void dosComodinesNoBuscan() {
		MainActivity2 actividad = abre();
		((EditText) actividad.findViewById(R.id.editChars)).setText("CA**");
		actividad.findViewById(R.id.btnGenerar).performClick();
		// The check runs on the tap itself with no looper step, so a second * stops the search
		// before any dialog opens.
		assertEquals("Sólo puedes introducir un comodín.", ShadowToast.getTextOfLatestToast());
		assertTrue(actividad.findViewById(R.id.btnGenerar).isEnabled());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void borrarVaciaLasLetras() {
		MainActivity2 actividad = abre();
		EditText letras = actividad.findViewById(R.id.editChars);
		letras.setText("CASA");
		actividad.findViewById(R.id.btnBorrar).performClick();
		assertEquals("", letras.getText().toString());
	}

	@Test
	public void unaPalabraSeDefineOSeCopia() throws InterruptedException {
		MainActivity2 actividad = abre();
		buscar(actividad, "ROMA", 4);
		ListView lista = actividad.findViewById(R.id.resultado);
		int posicion = 1; // the first word, under its section's header
		// Position 0 is the section's header, which cannot be clicked.
		assertFalse(lista.getAdapter().isEnabled(0));
		lista.performItemClick(lista.getAdapter().getView(posicion, null, lista), posicion, posicion);
		AlertDialog eleccion = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Palabra: AMOR", shadowOf(eleccion).getTitle().toString());

		// Item 0 of the word's dialog opens the dictionary entry, and item 1 copies the word to
		// the clipboard without starting anything.
		shadowOf(eleccion).clickOnItem(0);
		Intent definicion = shadowOf(actividad).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, definicion.getAction());
		// The word goes into the URL in lower case.
		assertEquals("http://lema.rae.es/drae/?val=amor", definicion.getDataString());

		shadowOf(eleccion).clickOnItem(1);
		assertNull(shadowOf(actividad).getNextStartedActivity());
		assertEquals("amor", ((ClipboardManager) actividad.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}

	@Test
	public void unaLetraRepetidaHayQueTeclearlaDosVeces() throws InterruptedException {
		// Each typed letter is used exactly once, so CASA is not found: it needs a second A.
		assertEquals(Arrays.asList("ASCO", "CAOS", "CASO", "COSA", "OSCA", "SACO", "SOCA"), busca("CASO", 4));
	}

	@Test
	public void elComodinDaUnaLetraYNoMas() throws InterruptedException {
		// The * stands for exactly one letter. For example, CASA uses it as a second A and CRAS
		// uses it as R.
		assertEquals(Arrays.asList("ASCA", "ASCO", "CAOS", "CASA", "CASI", "CASO", "COSA", "CRAS", "ESCA", "OSCA",
				"SACA", "SACO", "SECA", "SOCA"), busca("CAS*", 4));
		// The missing letter is the first: the word comes from another letter's file.
		List<String> conLaPrimera = busca("ASA*", 4);
		// There are 29 words in all, among them words that begin with the wildcard's letter, such
		// as CASA and MASA, and words with Ñ.
		assertTrue(conLaPrimera.containsAll(Arrays.asList("CASA", "MASA", "SAÑA", "AÑAS")));
		assertEquals(29, conLaPrimera.size());
	}

	@Test
	public void encuentraPalabrasConEnie() throws InterruptedException {
		// Both from enie_cast, the file of the words that begin with Ñ.
		assertEquals(Arrays.asList("ÑAÑO", "ÑOÑA"), busca("ñaño", 4));
	}
}
