/*
 * News item as received from the server, with its text, images, author, comments, ratings and
 * optional trivia. It is Serializable, so its Autor and Trivia fields are Serializable too.
 * getFechaFormateada turns post_date into dd/MM/yyyy text through the private getFechaPublicacion.
 */
package com.telnerex.tlifeandroid.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class Noticia implements Serializable {

	/**
	 * Changing this value makes streams written with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -7059379313450540451L;
	public String ID;
	public String guid;
	public String post_title;
	public String post_format;
	public String post_date;
	public String image1;
	public String image2;
	public String image3;
    public String video;

	public String link;
	
	public String title;
	public String date_tz;	
	public String date_gmt;
	public String slug;
	public String excerpt;


	public float average_rating;
	public String color;

	public Autor author;

	public String comment_status;

	public String ping_status;

	public int menu_order;

	public String type;

	public String content;

	public String status;

	public String comment_count;

	public String modified;

	public String modified_tz;

	public String modified_gmt;

	public List<Comentario> comments;

	public Object featured_image;

	public String password;

	public String format;

	public boolean sticky;

	public String tag_name;
	public String tag_id;

	public String facebook_meta_field;
	public String twitter_meta_field;
	public String whatsapp_meta_field;

	public int parent;

	public float number_of_votes;

	public float my_rating;

	public Trivia trivia;

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss'+'hh:mm", Locale.getDefault());
	/**
	 * This is the pattern getFechaPublicacion expects post_date to follow. Each Noticia creates
	 * its own formatter, so instances never share one.
	 */
	SimpleDateFormat postDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());

	/**
	 * Parses post_date into a default-locale calendar. On a ParseException, the stack trace is
	 * printed and a null date is passed to setTime.
	 */
	private Calendar getFechaPublicacion() {
		Calendar calendar = null;
		Date fecha = null;

		try {
			fecha = postDateFormat.parse(post_date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar = new GregorianCalendar(Locale.getDefault());
		calendar.setTime(fecha);

		return calendar;
	}

	/**
	 * Text such as "yyyy-MM-dd hh:mm:ss" is reordered to day, month and year, and the time is
	 * dropped. A missing or unparsable post_date, or any other exception, is swallowed, and the
	 * empty string is returned.
	 */
	public String getFechaFormateada() {
		String fecha = "";
		try {

			SimpleDateFormat spf = new SimpleDateFormat("dd/MM/yyyy");
			fecha = spf.format(getFechaPublicacion().getTime());

		} catch (Exception e) {
		}
		return fecha;
	}

}
