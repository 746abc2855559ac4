/*
 * Builds MainActivity2 through the full start-up, then walks two view trees depth first. The
 * latest dialog's window is printed first, only if it is still showing and with its texts only.
 * Then the view R.id.tot is printed, with every view's class and id. Nothing is asserted, so the
 * test fails only when start-up or the walk throws.
 */
package com.bellavo.imagenes.palabra;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Start of the app, with Robolectric as its Android host: opens MainActivity2 as the launcher
 * would and prints what the screen shows, the open dialog first. Run it with
 * mvn -q test -Dtest=Arranque (the default test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arranca() {
		MainActivity2 actividad = Robolectric.buildActivity(MainActivity2.class).setup().get();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		if (dialogo != null && dialogo.isShowing()) {
			System.out.println("Diálogo abierto:");
			imprime(dialogo.getWindow().getDecorView(), false);
		}
		System.out.println("Pantalla principal:");
		imprime(actividad.findViewById(R.id.tot), true);
	}

	/** Prints the visible views under vista: with todas, each one with its id; else only texts. */
	private void imprime(View vista, boolean todas) {
		// An invisible or gone view returns before its children, so a hidden group leaves its
		// whole subtree out of the output.
		if (vista.getVisibility() != View.VISIBLE)
			return;
		CharSequence texto = vista instanceof TextView ? ((TextView) vista).getText() : null;
		// A view without an id prints an empty name, and getResourceEntryName gives only the entry
		// part of the id, without package or type.
		String id = vista.getId() == View.NO_ID ? "" : vista.getResources().getResourceEntryName(vista.getId());
		if (todas)
			System.out.println("  " + vista.getClass().getSimpleName() + " " + id + (texto != null ? ": \"" + texto + "\"" : ""));
		else if (texto != null && texto.length() > 0)
			System.out.println("  " + texto);
		if (vista instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
				imprime(((ViewGroup) vista).getChildAt(i), todas);
	}
}
