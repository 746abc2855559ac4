package com.bellavo.imagenes.palabra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The screen around the search: start, cookie notice, menu, leaving and coming back, ads. */
@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {

	@Test
	public void arrancaConElAvisoDeCookies() {
		Robolectric.buildActivity(MainActivity2.class).setup();
		AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(aviso.isShowing());
		assertEquals("Aviso de cookies", shadowOf(aviso).getTitle().toString());
		assertTrue(((TextView) shadowOf(aviso).getView()).getText().toString().contains("cookies"));
	}
}
