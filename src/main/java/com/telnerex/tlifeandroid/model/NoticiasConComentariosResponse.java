/*
 * Same shape as NoticiaResponse: the total, kept as text, plus a news list.
 */
package com.telnerex.tlifeandroid.model;

import java.util.List;

public class NoticiasConComentariosResponse {
    public String total;
    public List<Noticia> noticias;
}
