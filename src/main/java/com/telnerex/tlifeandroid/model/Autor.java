/*
 * Author profile data. It must be Serializable so that the author field of a serialized Noticia
 * can be written.
 */
package com.telnerex.tlifeandroid.model;

import java.io.Serializable;

public class Autor implements Serializable {
	/**
	 * Changing this value makes streams written with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 2906319955653951434L;
	public int ID;
	public String nickname;
	public String description;
	public String URL;
	public String first_name;
	public String last_name;
	public String registered;
	public String name;
    public String username;
	public String avatar;
	public String simple_avatar;
    public String slug;

    public String text_user_field_twitternick;
    public String text_user_field_facebookrurl;
    public String text_user_field_twitterurl;
    public String text_user_field_googleplusrurl;
}
