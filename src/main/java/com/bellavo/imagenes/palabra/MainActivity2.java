/*
 * Drives a helper screen for a four-images-one-word puzzle. The user types letters (with at most
 * one * wildcard) and picks a length, a tareaGenerar task is executed with both, and finBusca
 * receives the matching words and shows them grouped by length in a sectioned list. The list and
 * the typed letters are written to a private file in onStop and read back in onStart, so they
 * survive the activity being stopped. Tapping a word offers a dictionary lookup or a clipboard
 * copy. Around this it manages banner and interstitial ads, an analytics session, a one-time
 * cookie notice, a persistent notification while stopped, and a translucency toggle.
 */
package com.bellavo.imagenes.palabra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainActivity2 extends Activity {
	Spinner longitud;
	/**
	 * Per-length cap: rellena keeps at most 999 words of any one length.
	 */
	final int maxResults=999;
	HashSet<String>[] palabras;
	Dialog acercaDe;
	Button Bgenerar=null;
	EditText letras;
	AdView adView;
	RelativeLayout todo;
	NotificationManager mNotificationManager;
	SharedPreferences settings; 
	/**
	 * Set only by the Exit menu item; when true, onStop skips posting the notification, so leaving
	 * through the menu leaves no notification behind.
	 */
	boolean sal;
	private InterstitialAd interstitial;
	static SharedPreferences.Editor editor;
	String letraComodin;
	@Override
	protected void onStop() {
		// Saves one line per adapter item, then a line of '+' plus the typed letters; onStart
		// parses this same layout, so the two must change together.
		BufferedWriter bw = null;
		try {
		    FileOutputStream fos =null;
		    try {
		        fos = openFileOutput("savedgame", Context.MODE_PRIVATE);
		    } catch (FileNotFoundException e) {
		        e.printStackTrace();
		    }
		    if(fos!=null) fos.close();
		    // The list goes in a separate savelist file under the app's private files directory.
		    bw = new BufferedWriter(new FileWriter(getFilesDir().getPath()+'/'+"savelist"));
		
		    for (int i = 0; i < adapter.getCount(); i++) {
		            bw.write(adapter.getItem(i) + "\n");
		        }
		    // The '+' prefix marks the letters line; writing it last lets the reader flush the
		    // final section when it reaches it.
		    bw.write("+"+letras.getText()+"\n");
				    
		} catch (IOException e) { }
		finally {
		    if(bw!=null) try { bw.close(); } catch (IOException ignored) { }
		}
		
		if (!sal)
			showNotification();
		super.onStop();

	}
	/**
	 * One item list per word length, indexes 1 to 15, rebuilt by each rellena call.
	 */
	List<Map<String, String>>[] data;
	
	@Override
	protected void onStart() {
		
		// A fresh adapter is built on every start, so sections are not added twice when the
		// activity comes back from stopped.
		adapter = new SeparatedListAdapter(this);
		BufferedReader br=null;
		try {
			// linCab holds the pending section header; a section is only added to the adapter once
			// the next header or the letters line shows it is complete.
			String linCab = null;
			List<Map<String, String>> data = new ArrayList<Map<String, String>>();
            InputStream ins=new FileInputStream(new File(getFilesDir().getPath()+'/'+"savelist"));
            br=new BufferedReader(new InputStreamReader(ins),8192);
           
            for(String line= br.readLine();line!=null;line= br.readLine()){
            	// Lines without {name are headers or the '+' letters line; the rest are word
            	// items.
            	if (line.indexOf("{name")<0) {
            		if (linCab==null){
            			if (line.indexOf("+")==0) // Sólo letras: la lista estaba vacía
            				letras.setText(line.substring(1));
            			else
            				linCab=line;
            		} else {
            			// Flush the section collected under the previous header before handling
            			// this line.
            			adapter.addSection(linCab, new SimpleAdapter(this, data, R.layout.item_list,from, to));
            			if (line.indexOf("+")==0){ // Entonces es letras
            				letras.setText(line.substring(1));
            			} else {
            				// A new list is needed because the flushed SimpleAdapter still holds
            				// the old one.
            				data = new ArrayList<Map<String, String>>();
            				linCab=line;
            			}
            		}
            	} else {
            		if (line.substring(1,1)=="+"){ // Entonces es letras
            			adapter.addSection(linCab, new SimpleAdapter(this, data, R.layout.item_list,from, to));
            			letras.setText(line.substring(2));
            		}else {
            		
            		Map<String, String> item = new HashMap<String, String>();
            		// Item lines look like {name=CASA}; cutting from index 6 to one before the end
            		// drops the {name= prefix and the closing brace, leaving CASA.
            		item.put("name", line.substring(6,line.length()-1) );
            		data.add(item);
            		}
            	}
            }
        }catch(Exception ex){

              // Any failure, including no save file yet, leaves whatever sections were already
              // added.
              ex.printStackTrace();
        } finally {
		    if(br!=null) try { br.close(); } catch (IOException ignored) { }
        }
		// Attached even when reading failed, so the list shows an empty or partial adapter.
		resultados.setAdapter(adapter);
		
		super.onStart();
	}
	@Override
    protected void onDestroy()
    {
            // Stop the tracker when it is no longer needed.
            tracker.stopSession();
            super.onDestroy();
    }
	ListView resultados;
	SeparatedListAdapter adapter;
	String[] from = new String[] { "name" };
        int[] to = new int[] { android.R.id.text1};


	/**
	 * Static handle to the most recently created instance, set in onCreate.
	 */
	public static MainActivity2 currentInstance = null;

	public MainActivity2() {

	}

	private static void setCurrent(MainActivity2 value) {

		currentInstance = value;

	}

	ProgressDialog dialog;
	  GoogleAnalyticsTracker tracker;
	 

	@Override
	public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
		setCurrent(this);
		setContentView(R.layout.main);
		// The cookie notice comes first; declining it finishes the activity.
		MsgCookies();
		// Decides from the stored time whether to load an interstitial for rellena to show later.
		cargarIntersital();
		        adView = (AdView) findViewById(R.id.adView);
		        // Iniciar una solicitud genérica.
		        AdRequest adRequest = new AdRequest.Builder().build();

		        // Cargar adView con la solicitud de anuncio.
		        adView.loadAd(adRequest);
		longitud = (Spinner) findViewById(R.id.longitud);
		tracker = GoogleAnalyticsTracker.getInstance();
	    tracker.startNewSession("UA-00000000-0", 20, this);
	    tracker.trackPageView("/Resuelve 4img1pal");
	
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
		Bgenerar=(Button)findViewById(R.id.btnGenerar);
		Bgenerar.setTypeface(typeFace);
		Bborrar=(Button)findViewById(R.id.btnBorrar);
		Bborrar.setTypeface(typeFace);
		letras = (EditText) findViewById(R.id.editChars);
		letras.setTypeface(typeFace);
		resultados = (ListView) findViewById(R.id.resultado);
		
		resultados.setOnItemClickListener(
		new AdapterView.OnItemClickListener(){        
		            @Override
		            public void onItemClick(AdapterView parent, View view, int position, long id){
		                
		                 // Accedemos al texto del elemento clicado
		                 String palabro=resultados.getItemAtPosition(position).toString().split(" - ")[0].split("name=")[1];
		                 // The item's text looks like {name=CASA}: the split above gives CASA},
		                 // and dropping the last character yields CASA; this final copy is what
		                 // the inner listener reads.
		                 final String palabro2=palabro.substring(0, palabro.length()-1);
		                 palabro=palabro.substring(0, palabro.length()-1);
		                 if(palabro.split(" - ")!=null){
		                         CharSequence[] choices = new CharSequence[]{
		                                         "Buscar definición",      
		                                         "Copiar"
		                                         };
		                         new AlertDialog.Builder(view.getContext()).setTitle("Palabra: "+palabro).setItems(choices,
		                                         new DialogInterface.OnClickListener()               {
		                                                         public void onClick(DialogInterface dialog,int which) {
		                                                                 switch(which) {
		                                                                 // Opens a dictionary lookup page in the browser for
		                                                                 // the lower-cased word.
		                                                                 case 0:
		                                                                         startActivity(new Intent(Intent.ACTION_VIEW,
		                                                                                         Uri.parse("http://lema.rae.es/drae/?val="+palabro2.toLowerCase())));
		                                                                         break;
		                                                                 case 1:
		                                                                 	 // Uses the older text ClipboardManager, which stores
		                                                                 	 // plain text.
		                                                                 	 ClipboardManager ClipMan = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		                                                                 	 ClipMan.setText(palabro2.toLowerCase());
		                                                                         break;
		                                                                 }
		                                                         }
		                                         }).show();
		                 }
		            }
		    });
		todo=(RelativeLayout)findViewById(R.id.tot);
		  Bundle extras =   getIntent().getExtras();
		  // Any extras trigger this; the notification intent adds one, so reopening from the
		  // notification starts translucent.
		  if (extras != null)
			  Transparentea();
		Bborrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				letras.setText("");
			}
		});
		Bgenerar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Counts asterisks as the length lost when they are removed: for CA*S* that is 5
				// minus 3, so 2, and the search is refused.
				if ((letras.getText().toString().length()-letras.getText().toString().replaceAll("\\*", "").length())>1){
					Toast.makeText(MainActivity2.this, "Sólo puedes introducir un comodín.", Toast.LENGTH_LONG).show();
				}else{
					letras.setText(letras.getText().toString().toUpperCase());
					// The button stays disabled and the dialog non-cancelable until finBusca
					// re-enables and dismisses them.
					Bgenerar.setEnabled(false);
					dialog = new ProgressDialog(MainActivity2.this);

					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

					dialog.setMessage("Buscando...");

					dialog.setCancelable(false);
					dialog.show();
					// Passes the upper-cased letters and the spinner's selected index, not its
					// text, both as strings.
					new tareaGenerar().execute(letras.getText().toString(),String.valueOf(longitud.getSelectedItemPosition()));
					
				}
			}
		});
		

	}
	Button Bborrar;
	private void rellena(HashSet<String> pal) {
		// interstitial is only non-null when cargarIntersital loaded one at start.
		if (interstitial != null) {
	          if (interstitial.isLoaded()) 
	              interstitial.show();
	      }
		// This local shadows the field; slots 1 to 15 are filled, so a word's length indexes its
		// bucket.
		HashSet<String>[] palabras = new HashSet[16];
		data= new ArrayList[16];
		
		adapter = new SeparatedListAdapter(this);
		for ( int i=1; i<16;i++){
			palabras[i] = new HashSet<String>();
			data[i] = new ArrayList<Map<String, String>>();
		}
		
		// Words past the 999th of one length are dropped, and the HashSet also removes duplicates.
		for (String x : pal)
				if(palabras[x.length()].size()<maxResults)
					palabras[x.length()].add(x);
		
		// Sections go from longest to shortest, each sorted case-insensitively under an empty
		// header.
		for ( int i=15; i>=1;i--){
			data[i].clear();
			if (!palabras[i].isEmpty()) {
			   List<String> list = new ArrayList<String>(palabras[i]);
	            Collections.sort(list, new orden()); 
	            for (String x : list) {
					Map<String, String> item = new HashMap<String, String>();
					
					item.put("name", x);
				
					data[i].add(item);
				}
				adapter.addSection("", new SimpleAdapter(this, data[i], R.layout.item_list,from, to));
				
			} 			
		}
	}
	MenuItem urlWeb;
	int urlWebValue = 0;
	public boolean onCreateOptionsMenu(Menu menu) {
		
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, "Ayuda").setIcon(R.drawable.ic_menu_info_details).setAlphabeticShortcut('A');
		menu.add(1, 1, 1, "Puntúa esta aplicación").setIcon(R.drawable.rating_star).setAlphabeticShortcut('P');
		menu.add(2, 2, 2, "Transparente").setIcon(R.drawable.trans).setAlphabeticShortcut('T');
		// The browse intent is kept on the item so case 3 can start it directly.
		urlWeb = menu.add(3, 3, 3, "La he liado parda!").setIcon(R.drawable.pardaapp).setAlphabeticShortcut('M').setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://laheliadoparda.com")));
		menu.add(4, 4, 4, "Salir").setIcon(R.drawable.ic_notification_clear_all).setAlphabeticShortcut('E');
		return true;
	}
	public boolean onOptionsItemSelected(MenuItem item) {
	switch(item.getItemId()) {
	case 0:
		// A new dialog is built each time Help is chosen.
		acercaDe = new Dialog(this);
		acercaDe.setContentView(R.layout.acercade);
		acercaDe.setTitle(R.string.app_name);
		TextView text = (TextView) acercaDe.findViewById(R.id.text);
		text.setText("Esta aplicación te echará una mano a la hora de jugar a \"4 imágenes 1 palabra\".\n\nSimplemente introduce las letras, selecciona la longitud de la palabra que necesitas y dale a Buscar.\n\n");
		ImageView image = (ImageView) acercaDe.findViewById(R.id.image);
		image.setImageResource(R.drawable.iconains);
		acercaDe.show();
		break;
	case 1:
		startActivity(new Intent(Intent.ACTION_VIEW, 
                Uri.parse("market://details?id=com.bellavo.imagenes.palabra")));
		break;
	case 2:
		Transparentea();
		break;
	case 3:
		tracker.trackEvent("Clicks", "Button encuadrados", "clicked", 77);
		startActivity(item.getIntent());
		break;
	case 4:
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		// 12205 is the same id showNotification posts with, so this removes that notification.
		mNotificationManager.cancel(12205);
		sal=true;
		finish();
		break;
	default:
		return super.onOptionsItemSelected(item);
		
	}
	return true;
	}
	Iterator<String> it;
	
	Notification notification;
	  private void showNotification() {
		  
		  
		  String ns = Context.NOTIFICATION_SERVICE;
		  mNotificationManager = (NotificationManager)     getSystemService(ns);
		  int icon = R.drawable.iconains;        // icon from resources
		  CharSequence tickerText = "Pulsa aquí para abrir "+getString(R.string.app_name);              // ticker-text
		  long when = System.currentTimeMillis();         // notification time
		  Context context = getApplicationContext();      // application Context
		  CharSequence contentTitle = getString(R.string.app_name);  // message title
		  CharSequence contentText = "Volver a abrir (Menu->Salir para cerrar)";      // message text
		  Intent notificationIntent = new Intent(this, MainActivity2.class);
		  // The extra makes onCreate start in translucent mode when the notification is tapped.
		  notificationIntent.putExtra( "T", "T" );
		
		  // the next two lines initialize the Notification, using the configuration above
		   PendingIntent contentIntent = PendingIntent.getActivity(this, 0,notificationIntent, 0);
		  // FLAG_NO_CLEAR keeps the notification through clear-all; the Exit item's cancel with
		  // the same id removes it.
		  notification = new Notification(icon, tickerText, when);
		  notification.flags = Notification.FLAG_NO_CLEAR;
		  notification.setLatestEventInfo(context, contentTitle, contentText,     contentIntent);
		  // pass notification to NotificationManager
		  mNotificationManager.notify(12205, notification);
	  }
	 
	/**
	 * Whether the root layout currently sits at 0.81 alpha; Transparentea flips it on each call.
	 */
	boolean trans;
	
	 public void Transparentea(){
			if (trans) { // Entonces estaba transparente. Hay que quitar la transparencia.
				AlphaAnimation alpha1 = new AlphaAnimation(0.81F, 1.0F); // Especify el alfa del punto inicial y el punto luego
				alpha1.setDuration(333); // OK, hágalo así, no toma hasta el seg
				alpha1.setFillAfter(true); // Por lo tanto, este ANIM será persistan
				todo.startAnimation(alpha1);
				
				trans=false;
			} else {
				AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.81F); // Especify el alfa del punto inicial y el punto luego
				alpha.setDuration(333); // OK, hágalo así, no toma hasta el seg
				alpha.setFillAfter(true); // Por lo tanto, este ANIM será persistan
				todo.startAnimation(alpha);

				trans=true;
			}
	        
		}
	 
	public void finBusca(HashSet<String> pal){
		// Spaces are stripped from the shown letters once results arrive.
		letras.setText(letras.getText().toString().replace(" ", ""));
		rellena(pal);
		// rellena built a new adapter, so it must be reattached to take effect.
		resultados.setAdapter(adapter);
		Bgenerar.setEnabled(true);
		 try {
	    	 if (dialog != null) 	     dialog.dismiss();
	    	
	    	  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    	    // Exceptions are swallowed, for example when no view has focus and getCurrentFocus
	    	    // returns null.
	    	    imm.hideSoftInputFromWindow(this.getWindow().getCurrentFocus().getWindowToken(),0);
	 } catch (Exception ignored) {}
	}
	
	public void showRateDialog(final Context mContext) {
		 // Shares the palabras preferences file with cargarIntersital and reassigns the static
		 // editor.
		 settings= getSharedPreferences("palabras", Context.MODE_PRIVATE);
		    editor = settings.edit();
	// The first flag is cleared before showing, so the dialog appears only once while that
	// preference persists, even if dismissed without a choice.
	if (settings.getBoolean("first", true)) {
		editor.putBoolean("first", false);
		editor.commit();
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle("www.laheliadoparda.com");

		LinearLayout ll = new LinearLayout(mContext);
		
		ll.setPadding( 25, 5, 25, 1 );
		ll.setOrientation(LinearLayout.VERTICAL);
		TextView tv = new TextView(mContext);
		tv.setText("Nuestros colegas de laheliadoparda.com tienen nueva web, para reír a carcajada limpia, ¿por qué no dejas de apalizar a tus rivales del Apalabrados y le echas un ojo?\n");
		tv.setWidth(240);
		tv.setTextColor(Color.WHITE);
		tv.setPadding(4, 0, 4, 100);
		ll.addView(tv);
		Button b1 = new Button(mContext);
		b1.setText("VISITAR");
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, 
                        Uri.parse("http://www.laheliadoparda.com")));
				dialog.dismiss();
			}
		});
		ll.addView(b1);
		

		Button b3 = new Button(mContext);
		b3.setText("Po va a ser que no");
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ll.addView(b3);
		dialog.setContentView(ll);
		dialog.show();
	}
}
	private void cargarIntersital() {
		settings= getSharedPreferences("palabras", Context.MODE_PRIVATE);
		Date date1 = new Date(System.currentTimeMillis());
		// A stored value of 1 is the default and means no time has been saved yet.
		Date date2 = new Date(settings.getLong("time", 1));
		
		if(date2.getTime() == 1){
			editor = settings.edit();
			editor.putLong("time", date1.getTime());
			editor.commit();
			// On the first run the saved time equals now, so no interstitial loads then.
			date2 = date1;
		}
		// 3,000,000 ms, which is 50 minutes.
		long minutos = 3000000;//time in milliseconds
		long current = date1.getTime();
		// Example: saved at t and opened at t plus 60 minutes, which exceeds 50, so an ad loads
		// and the saved time resets to now; opened at t plus 30, nothing loads and the time is
		// left alone.
		if (current>(date2.getTime()+minutos)) {
		    	//Miro si han pasado los minutos necesarios
		    	interstitial = new InterstitialAd(this);
		        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		        AdRequest adRequest = new AdRequest.Builder().build();
		        interstitial.loadAd(adRequest);
		        editor = settings.edit();
				editor.putLong("time", date1.getTime());
				editor.commit();			      	
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	public void MsgCookies(){
		final SharedPreferences settings2 = getSharedPreferences("localPreferencesENG",Context.MODE_PRIVATE);
		// Aviso de cookies solo la primera vez
		if (settings2.getBoolean("isFirstRunCookies", true)) { 
			TextView tv = new TextView(this);			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setText(Html.fromHtml(getString(R.string.cookies))); 
			tv.setPadding(12, 6, 12, 0);
			AlertDialog d = new AlertDialog.Builder(this).setTitle(R.string.titlecookies).setView(tv)
					.setNeutralButton(R.string.cookiesOK, 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Only the accept button clears the flag; declining finishes
									// the activity and the notice shows again at the next launch.
									settings2.edit().putBoolean("isFirstRunCookies", false).commit();
								}
							})
							.setNegativeButton(R.string.cookiesKO,
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									finish();

								}
							}).create();
			d.show();
		}
	}
}
