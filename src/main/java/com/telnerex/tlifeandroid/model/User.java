/*
 * User profile. username, password and tokenFacebook are the values sent as credentials by the
 * shown REST calls. The news-notification setting is kept as text, not as a boolean.
 */
package com.telnerex.tlifeandroid.model;

import java.util.List;

public class User {
    public int ID;
    public String last_name;
    public String first_name;
    public String email;
    public String slug;
    public String text_user_field_twitternick;
    public String text_user_field_facebookrurl;
    public String text_user_field_googleplusrurl;
    public String registered;
    public String avatar;
    public String simple_avatar;
    public String URL;
    public List<String> roles;
    public String text_user_field_twitterurl;
    public String name;
    public String username;
    public String description;
    public String nickname;
    public String boolean_news_notification;
    public String tokenFacebook;
    public Gamificacion gamificacion;
    public String password;
    public String user_pass;
    /**
     * Gamification state: the total points, the level as text and a score for each category.
     */
    public class Gamificacion {

        public int puntos_total;
       public String level;
        public List<CategoriaGamificacion> categorias;
    }
    /**
     * Score for one category: its id and name, its level as text and the points earned in it.
     */
    public class CategoriaGamificacion{
        public int id_categoria ;
        public String nombre_categoria;
        public String level_categoria;
        public int puntos_categoria;
    }
}
