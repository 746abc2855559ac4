/*
 * Drives MainActivity2 through its lifecycle with ActivityController and checks what each step
 * leaves behind. That includes dialogs through ShadowDialog, started intents through the
 * activity's shadow, notification 12205, the savelist file and the "palabras" preferences. It also
 * checks the log lines that the analytics stub writes. Menu items are chosen through the window's
 * options panel, so the activity's own item handling runs. Searches use BusquedaTest's static
 * helpers, and the interstitial is read by reflection to see whether an ad was loaded and shown.
 */
package com.bellavo.imagenes.palabra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The screen around the search: start, cookie notice, menu, leaving and coming back, ads. */
@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {

	private static ActivityController<MainActivity2> abre() {
		// setup runs create, start, postCreate, resume and visible, so the cookie notice and the
		// analytics session are already there.
		return Robolectric.buildActivity(MainActivity2.class).setup();
	}

	private static NotificationManager notificaciones(Context contexto) {
		return (NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Picks an item of the options menu that the activity built, as Android does on a tap. */
	private static void elige(MainActivity2 actividad, int item) {
		// The item must exist in the menu the activity built, or the panel action could only
		// return false.
		assertNotNull(shadowOf(actividad).getOptionsMenu().findItem(item));
		assertTrue(actividad.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0));
	}

	/** The alpha that the screen's running animation ends at. */
	private static float alfaFinal(MainActivity2 actividad) {
		Animation animacion = actividad.findViewById(R.id.tot).getAnimation();
		// Restarting the animation's clock at 0 and asking for its transformation at its duration
		// gives the alpha at its end, whichever animation is running.
		animacion.setStartTime(0);
		Transformation fin = new Transformation();
		animacion.getTransformation(animacion.getDuration(), fin);
		return fin.getAlpha();
	}

	/** Taps the view of the dialog that shows the text. */
	private static void pulsa(Dialog dialogo, String texto) {
		ArrayList<View> vistas = new ArrayList<View>();
		// findViewsWithText matches views whose text contains the given text, ignoring case.
		// get(0) below throws if none matched.
		dialogo.getWindow().getDecorView().findViewsWithText(vistas, texto, View.FIND_VIEWS_WITH_TEXT);
		vistas.get(0).performClick();
	}

	/** Taps a button of the cookie notice and lets its handler run. */
	private static void pulsaAviso(int boton) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(boton).performClick();
		// AlertDialog delivers button clicks as a message on the main looper, so idle runs the
		// listener before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> analitica() {
		List<String> lineas = new ArrayList<String>();
		for (ShadowLog.LogItem linea : ShadowLog.getLogsForTag("GoogleAnalyticsTracker"))
			lineas.add(linea.msg);
		return lineas;
	}

	private static InterstitialAd intersticial(MainActivity2 actividad) throws Exception {
		// interstitial is a private field of MainActivity2, and null means this instance made no
		// ad.
		Field campo = MainActivity2.class.getDeclaredField("interstitial");
		campo.setAccessible(true);
		return (InterstitialAd) campo.get(actividad);
	}

	@Test
	public void arrancaConElAvisoDeCookies() {
		abre();
		AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(aviso.isShowing());
		assertEquals("Aviso de cookies", shadowOf(aviso).getTitle().toString());
		assertTrue(((TextView) shadowOf(aviso).getView()).getText().toString().contains("cookies"));
	}

	@Test
	public void elAvisoDeCookiesSaleHastaAceptarlo() {
		abre();
		abre();
		// Until the notice is accepted, every start shows it again: two starts give two dialogs.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		pulsaAviso(DialogInterface.BUTTON_NEUTRAL);
		abre();
		// Acceptance outlives the activity instance, so the third start adds no notice and the
		// count stays at 2.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void rechazarLasCookiesCierra() {
		MainActivity2 actividad = abre().get();
		pulsaAviso(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(actividad.isFinishing());
	}

	@Test
	public void alSalirGuardaLaListaYDejaUnaNotificacion() throws Exception {
		ActivityController<MainActivity2> controlador = abre();
		MainActivity2 actividad = controlador.get();
		BusquedaTest.buscar(actividad, "pero", 4);
		// pause and stop are what leaving the screen does, and this is when the list is written
		// out.
		controlador.pause().stop();

		File guardado = new File(actividad.getFilesDir(), "savelist");
		// The word rows are stored as their Maps print, between an empty first line and +PERO.
		assertEquals(Arrays.asList("", "{name=PEOR}", "{name=PERO}", "{name=REPO}", "+PERO"),
				Files.readAllLines(guardado.toPath(), StandardCharsets.UTF_8));
		Notification notificacion = shadowOf(notificaciones(actividad)).getNotification(12205);
		// FLAG_NO_CLEAR keeps the notification when the user clears all notifications.
		assertTrue((notificacion.flags & Notification.FLAG_NO_CLEAR) != 0);
		assertEquals("Volver a abrir (Menu->Salir para cerrar)", notificacion.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The shadow gives the Intent wrapped in the PendingIntent. Its "T" extra makes the
		// reopened activity fade to 0.81.
		Intent reabre = shadowOf(notificacion.contentIntent).getSavedIntent();
		assertEquals(MainActivity2.class.getName(), reabre.getComponent().getClassName());
		assertEquals("T", reabre.getStringExtra("T"));
		MainActivity2 translucida = Robolectric.buildActivity(MainActivity2.class, reabre).setup().get();
		assertEquals(0.81f, alfaFinal(translucida), 0.001f);
	}

	@Test
	public void alVolverSeRehaceLaBusqueda() throws Exception {
		ActivityController<MainActivity2> controlador = abre();
		MainActivity2 actividad = controlador.get();
		BusquedaTest.buscar(actividad, "ro ma", 4);
		List<String> encontradas = BusquedaTest.palabras(actividad);
		// A restart of the same instance keeps the list as it was.
		controlador.pause().stop().restart().resume();
		assertEquals(encontradas, BusquedaTest.palabras(actividad));

		controlador.pause().stop().destroy();
		// A new instance, started after destroy, still shows the same words and letters, so they
		// outlive the activity object.
		MainActivity2 nueva = abre().get();
		assertEquals(encontradas, BusquedaTest.palabras(nueva));
		// One group: its header row, then its words.
		assertEquals(encontradas.size() + 1, ((ListView) nueva.findViewById(R.id.resultado)).getCount());
		assertEquals("ROMA", ((EditText) nueva.findViewById(R.id.editChars)).getText().toString());
	}

	@Test
	public void ayudaAbreAcercaDe() {
		MainActivity2 actividad = abre().get();
		// The tests use these item ids: 0 help, 1 rating in the market, 2 translucency, 3 the web
		// page, 4 exit.
		elige(actividad, 0);
		Dialog acercaDe = ShadowDialog.getLatestDialog();
		assertTrue(acercaDe.isShowing());
		assertEquals("Palabra", shadowOf(acercaDe).getTitle().toString());
		assertTrue(((TextView) acercaDe.findViewById(R.id.text)).getText().toString().contains("dale a Buscar"));
		ImageView imagen = acercaDe.findViewById(R.id.image);
		// getCreatedFromResId tells which resource the drawable was loaded from.
		assertEquals(R.drawable.iconains, shadowOf(imagen.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void puntuarYLaHeLiadoPardaAbrenSusDirecciones() {
		MainActivity2 actividad = abre().get();
		elige(actividad, 1);
		Intent mercado = shadowOf(actividad).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mercado.getAction());
		assertEquals("market://details?id=com.bellavo.imagenes.palabra", mercado.getDataString());

		elige(actividad, 3);
		Intent web = shadowOf(actividad).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://laheliadoparda.com", web.getDataString());
		// The web item also logs an analytics event, read back from the stub's log lines.
		assertTrue(analitica().contains("trackEvent Clicks Button encuadrados clicked 77"));
	}

	@Test
	public void transparenteAtenuaYDevuelve() {
		MainActivity2 actividad = abre().get();
		elige(actividad, 2);
		assertEquals(0.81f, alfaFinal(actividad), 0.001f);
		// The same item toggles: the second pick brings the alpha back to 1.
		elige(actividad, 2);
		assertEquals(1f, alfaFinal(actividad), 0.001f);
	}

	@Test
	public void salirQuitaLaNotificacionYCierra() {
		ActivityController<MainActivity2> controlador = abre();
		MainActivity2 actividad = controlador.get();
		controlador.pause().stop().restart().resume();
		// Leaving posts notification 12205, and coming back does not remove it.
		assertNotNull(shadowOf(notificaciones(actividad)).getNotification(12205));
		elige(actividad, 4);
		assertTrue(actividad.isFinishing());
		assertNull(shadowOf(notificaciones(actividad)).getNotification(12205));
		// Once exit has removed the notification, the following stop does not post it again.
		controlador.pause().stop();
		assertNull(shadowOf(notificaciones(actividad)).getNotification(12205));
	}

	@Test
	public void elIntersticialSaleTrasCincuentaMinutos() throws Exception {
		MainActivity2 primera = abre().get();
		assertNull(intersticial(primera));
		SharedPreferences ajustes = primera.getSharedPreferences("palabras", 0);
		// A "time" stored 51 minutes ago puts the next start more than 50 minutes after it, while
		// the first start left interstitial null.
		long hace51 = System.currentTimeMillis() - 51 * 60 * 1000;
		ajustes.edit().putLong("time", hace51).commit();

		MainActivity2 actividad = abre().get();
		assertTrue(intersticial(actividad).isLoaded());
		// The start that loaded the ad also stamps "time" with the current clock.
		assertTrue(ajustes.getLong("time", 1) > hace51 + 50 * 60 * 1000);
		BusquedaTest.buscar(actividad, "pero", 4);
		// The search shows the loaded ad, and the stub's show clears isLoaded.
		assertFalse(intersticial(actividad).isLoaded());
	}

	@Test
	public void laValoracionSaleSoloLaPrimeraVez() {
		MainActivity2 actividad = abre().get();
		actividad.showRateDialog(actividad);
		Dialog valoracion = ShadowDialog.getLatestDialog();
		assertEquals("www.laheliadoparda.com", shadowOf(valoracion).getTitle().toString());
		pulsa(valoracion, "Po va a ser que no");
		// Declining closes the dialog and starts nothing.
		assertFalse(valoracion.isShowing());
		assertNull(shadowOf(actividad).getNextStartedActivity());

		actividad.showRateDialog(actividad);
		// A second call opens no new dialog, so the latest is still the first one.
		assertEquals(valoracion, ShadowDialog.getLatestDialog());

		// Setting "first" back to true lets the dialog show again.
		actividad.getSharedPreferences("palabras", 0).edit().putBoolean("first", true).commit();
		actividad.showRateDialog(actividad);
		Dialog otra = ShadowDialog.getLatestDialog();
		pulsa(otra, "VISITAR");
		assertFalse(otra.isShowing());
		Intent web = shadowOf(actividad).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.laheliadoparda.com", web.getDataString());
	}

	@Test
	public void laSesionDeAnaliticaEmpiezaYTermina() {
		ActivityController<MainActivity2> controlador = abre();
		// The session starts during setup, with the account id and a dispatch period of 20,
		// followed by one page view.
		assertEquals(Arrays.asList("startNewSession UA-00000000-0 20", "trackPageView /Resuelve 4img1pal"), analitica());
		controlador.pause().stop().destroy();
		// stopSession is the last line once the activity is destroyed.
		assertEquals("stopSession", analitica().get(analitica().size() - 1));
	}
}
