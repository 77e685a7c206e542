/*
 * Builds and sends Adobe measurement hits through the shared ADMS_Measurement object, with one
 * screen-view path and four link-event paths for sharing, commenting, reading and registration.
 * The screen path joins section, subsection and detail into a colon-separated app state. It drops
 * a hit whose state equals the last one stored in AppSingleton, then fills fixed props, a
 * hierarchy string and eVars before tracking. Every path sets variables on the same shared object
 * and calls clearVars after sending, so nothing carries into the next hit. The link methods catch
 * and print any exception; the screen method does not.
 */
package com.telnerex.tlifeandroid.utils;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.telnerex.tlifeandroid.AppSingleton;
import com.telnerex.tlifeandroid.MyApplication;

public class TrackingHelperOmniture {
	
	private static final boolean IS_TRACKING = true;
	

	/**
	 * Resolves each non-zero string resource id through the application context, turns an id of 0
	 * into an empty string, and then delegates to the String overload.
	 */
	public static void sendStaticsWithScreen(int typeId, int sectionId, int subSectionId, int extraLevel, String detailPage) {
		
		String type = "";
		if (typeId != 0) {
			type = MyApplication.getAppContext().getString(typeId);
		}
		
		String section = "";
		if (sectionId != 0) {
			section = MyApplication.getAppContext().getString(sectionId);
		}
		
		String subSection = "";
		if (subSectionId != 0) {
			subSection = MyApplication.getAppContext().getString(subSectionId);
		}
		
		String extra = "";
		if (extraLevel != 0) {
			extra = MyApplication.getAppContext().getString(extraLevel);
		}
		
		sendStaticsWithScreen(type, section, subSection, extra, detailPage);
		
	}
	
	
	@SuppressLint("DefaultLocale")
	public static void sendStaticsWithScreen(String type, String section, String subSection, String extraLevel, String detailPage) {
		
		// Type and section stay null when absent, while subsection and detail default to empty, so
		// the subsection and detail steps below run whenever a section is given.
		type = (type != null)?type.toLowerCase():null;
		section = (section != null)?section.toLowerCase():null;
		subSection = (subSection != null)?subSection.toLowerCase():"";
		// the extra level passed in is not tracked
		String subSubSection = null;
		detailPage = (detailPage != null)?detailPage.toLowerCase():"";
		
		
		ADMS_Measurement adms = ADMS_Measurement.sharedInstance(MyApplication.getAppContext());
		
		adms.setReportSuiteIDs("REPORT_SUITE_ID_SCREENS");
		// The channel is set even when section is null.
		adms.setChannel(section);
		
		if (section != null) {
			// Each level overwrites the app state. For example, section "Deportes", subsection
			// "Futbol" and detail "Gol" give prop 1 "deportes>futbol" and the state
			// "deportes:futbol:gol". With an empty subsection and detail, the state becomes
			// "deportes::".
			adms.setAppState(section);
			if (subSection != null) {
				adms.setProp(1, String.format("%s>%s", section, subSection));
				adms.setAppState(String.format("%s:%s", section, subSection));
				if (subSubSection != null) {
					adms.setProp(2, String.format("%s>%s>%s", section, subSection, subSubSection));
					adms.setAppState(String.format("%s:%s:%s", section, subSection, subSubSection));
				}
			}
			if (detailPage != null) {
				adms.setAppState(String.format("%s:%s", adms.getAppState(),detailPage));
			}
			
			// A state equal to the last one sent is dropped, so repeated calls for the same screen
			// are not counted again; what was set for it is cleared. This check only applies when
			// a section is set.
			if (adms.getAppState().equals(AppSingleton.getInstance().lastOmnitureMeasurement)) {
				adms.clearVars();
				return;
			}
			
			// The state is stored only after the duplicate check, so the next call compares
			// against this one.
			AppSingleton.getInstance().lastOmnitureMeasurement = adms.getAppState();
			
		}

		// This stays empty if the package lookup fails, so prop 23 and the hierarchy then carry an
		// empty version.
		String versionName = "";
		try {
			versionName = MyApplication.getAppContext().getPackageManager()
			        .getPackageInfo(MyApplication.getAppContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		adms.setProp(3, type);
		adms.setProp(14, "espa\u00f1a");
		adms.setProp(17, "aplicacion_android");
		adms.setProp(18, "northwind");
		adms.setProp(19, "gazette");
		adms.setProp(20, "app.example");
		adms.setProp(23, versionName);
		adms.setProp(28, "no registrado");
		adms.setProp(30, "noticias");
		adms.setProp(31, "informacion");
		adms.setProp(32, "lifeapp");
		
		// Prop 28 starts as "no registrado" and is overwritten with "registrado" whenever the id
		// text is non-empty.
		String userId = AppSingleton.getInstance().getUser().ID + "";
		if (!TextUtils.isEmpty(userId)) {
			adms.setProp(34, userId);
			adms.setProp(28, "registrado");
		}
		
		// The hierarchy is cleared first and keeps this empty value when no section is given.
		adms.setHier(1, "");
		
		String appStateDetail = null;
		if (adms.getAppState() != null) {
			// The detail is the last colon segment, so "deportes:futbol:gol" gives "gol".
			// String.split drops trailing empty pieces, so "deportes::" gives "deportes". The else
			// branch runs only when every piece is empty, as for ":".
			String[] appStateSplits = adms.getAppState().split(":");
			if (appStateSplits != null && appStateSplits.length > 0) {
				appStateDetail = appStateSplits[appStateSplits.length-1].toLowerCase();
			} else {
				appStateDetail = adms.getAppState().toLowerCase();
			}
		}
		
		
		// company, platform, brand, app name, version, seccion, subsec1, subsec2, detail
		if (section != null) {
			if (subSection != null) {
				if (subSubSection != null) {
					adms.setHier(1, String.format("%s>%s>%s>%s>%s>%s>%s>%s>%s", adms.getProp(18), adms.getProp(17), adms.getProp(19)	
							,adms.getProp(32), adms.getProp(23), section, subSection, subSubSection, appStateDetail ));
				} else {
					// This eight-part form is used when there is no third level. For the example
					// state it gives "northwind>aplicacion_android>gazette>lifeapp>", then the
					// version name, then ">deportes>futbol>gol".
					adms.setHier(1, String.format("%s>%s>%s>%s>%s>%s>%s>%s", adms.getProp(18), adms.getProp(17), adms.getProp(19)	
							,adms.getProp(32), adms.getProp(23), section, subSection, appStateDetail ));
				}
			} else {
				adms.setHier(1, String.format("%s>%s>%s>%s>%s>%s>%s", adms.getProp(18), adms.getProp(17), adms.getProp(19)	
						,adms.getProp(32), adms.getProp(23), section, appStateDetail ));
			}
		}
		
		// eVar 3 gets the full app state. The "D=" values are Adobe dynamic variables that tell
		// the server to copy the channel or prop N into the eVar, and each is set only when that
		// prop has a value for this hit.
		adms.setEvar(3, adms.getAppState());
		adms.setEvar(4, "D=ch");
		
		
		if (adms.getProp(1) != null) 
			adms.setEvar(1, "D=c1");
		
		if (adms.getProp(2) != null) 
			adms.setEvar(6, "D=c2");
		
		if (adms.getProp(3) != null) 
			adms.setEvar(7, "D=c3");
		
		if (adms.getProp(4) != null) 
			adms.setEvar(10, "D=c4");
		
		if (adms.getProp(8) != null) 
			adms.setEvar(48, "D=c8");
		
		if (adms.getProp(9) != null) 
			adms.setEvar(66, "D=c9");
		
		if (adms.getProp(11) != null) 
			adms.setEvar(11, "D=c11");
		
		if (adms.getProp(12) != null) 
			adms.setEvar(12, "D=c12");
		
		if (adms.getProp(14) != null) 
			adms.setEvar(14, "D=c14");
		
		if (adms.getProp(17) != null) 
			adms.setEvar(17, "D=c17");
		
		if (adms.getProp(18) != null) 
			adms.setEvar(18, "D=c18");
		
		if (adms.getProp(19) != null) 
			adms.setEvar(19, "D=c19");
		
		if (adms.getProp(20) != null) 
			adms.setEvar(20, "D=c20");
		
		if (adms.getProp(23) != null) 
			adms.setEvar(23, "D=c23");
		
		if (adms.getProp(28) != null) 
			adms.setEvar(22, "D=c28");
		
		if (adms.getProp(30) != null) 
			adms.setEvar(30, "D=c30");
		
		if (adms.getProp(31) != null) 
			adms.setEvar(62, "D=c31");
		
		if (adms.getProp(32) != null) 
			adms.setEvar(13, "D=c32");
		
		if (adms.getProp(34) != null) 
			adms.setEvar(43, "D=c34");
		
		if (adms.getProp(39) != null) 
			adms.setEvar(39, "D=c39");
		
		
		// Debug logging follows the IS_TRACKING constant, which is true.
		adms.setDebugLogging(IS_TRACKING);
		adms.setAppSection("");
		
		// Every screen hit carries event2 and the EUR currency code.
		adms.setEvents("event2");
		adms.setCurrencyCode("EUR");
		
		//set tracking server
		adms.setTrackingServer("metrics.example");
		
		adms.track();
		
		// Emptying the shared object after track means the next hit, from any method here, starts
		// with no leftover variables.
		adms.clearVars();
		
	}
	
	/**
	 * Sends a custom link hit ("o") with event69 for a share. setLinkTrackVars and
	 * setLinkTrackEvents name the variables and events that travel with a link hit, and eVars left
	 * off that list are not sent. The shared content goes in eVar39 and the network name in
	 * eVar69.
	 */
	public static void sendShareRRSS(String nameRRSS, String shareContent) {
		try {
			ADMS_Measurement adms = ADMS_Measurement.sharedInstance();
			adms.setReportSuiteIDs("REPORT_SUITE_ID_LINKS");
			adms.setLinkTrackVars("events,eVar17,eVar18,eVar19,eVar20,eVar30,eVar39,eVar69");
			adms.setEvents("event69");
			adms.setLinkTrackEvents(adms.getEvents());
			adms.setEvar(17, "aplicacion_android");
			adms.setEvar(18, "northwind");
			adms.setEvar(19, "gazette");
			adms.setEvar(20, "app.example");
			adms.setEvar(30, "noticias");
			adms.setEvar(39, shareContent);
			adms.setEvar(69, nameRRSS);
			adms.trackLink(null, "o", "compartir contenido", null, null);
			adms.clearVars();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Uses the same link-hit pattern with event34; the section goes in eVar11 and eVar69 is fixed
	 * to "clasico".
	 */
	public static void sendComment(String seccion) {
		try {
			ADMS_Measurement adms = ADMS_Measurement.sharedInstance();
			
			adms.setReportSuiteIDs("REPORT_SUITE_ID_LINKS");
			adms.setLinkTrackVars("events,eVar11,eVar17,eVar18,eVar19,eVar20,eVar30,eVar69");
		
			adms.setEvents("event34");
			adms.setLinkTrackEvents(adms.getEvents());
			adms.setEvar(11, seccion);
			adms.setEvar(17, "aplicacion_android");
			adms.setEvar(18, "northwind");
			adms.setEvar(19, "gazette");
			adms.setEvar(20, "app.example");
			adms.setEvar(30, "noticias");
			adms.setEvar(69, "clasico");
			adms.trackLink(null, "o", "comentar", null, null);
			adms.clearVars();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same link-hit pattern with event80, putting the article title in eVar39.
	 */
	public static void readArticle(String title) {
		try {
			ADMS_Measurement adms = ADMS_Measurement.sharedInstance();
			
			adms.setReportSuiteIDs("REPORT_SUITE_ID_LINKS");
			adms.setLinkTrackVars("events,eVar11,eVar17,eVar18,eVar19,eVar20,eVar30,eVar39");
		
			adms.setEvents("event80");
			adms.setLinkTrackEvents(adms.getEvents());
			adms.setEvar(17, "aplicacion_android");
			adms.setEvar(18, "northwind");
			adms.setEvar(19, "gazette");
			adms.setEvar(20, "app.example");
			adms.setEvar(30, "noticias");
			adms.setEvar(39, title);
			adms.trackLink(null, "o", "lectura articulo", null, null);
			adms.clearVars();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void registerUser(String tipoRegistro) {
		try {
			// A null or empty registration type is reported as "clasico".
			String tipo = (tipoRegistro==null||tipoRegistro.length()==0)?"clasico":tipoRegistro;
			
			ADMS_Measurement adms = ADMS_Measurement.sharedInstance();
			
			adms.setReportSuiteIDs("REPORT_SUITE_ID_LINKS");
			adms.setLinkTrackVars("events,eVar17,eVar18,eVar19,eVar20,eVar30,eVar37");
		
			adms.setEvents("event21");
			adms.setLinkTrackEvents(adms.getEvents());
			adms.setEvar(17, "aplicacion_android");
			adms.setEvar(18, "northwind");
			adms.setEvar(19, "gazette");
			adms.setEvar(20, "app.example");
			adms.setEvar(30, "noticias");
			adms.setEvar(37, tipo);
			adms.trackLink(null, "o", "ok registro", null, null);
			adms.clearVars();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
