/*
 * News page: the total count, kept as text, plus the news items.
 */
package com.telnerex.tlifeandroid.model;

import java.util.List;

public class NoticiaResponse {
    public String total;
    public List<Noticia> noticias;
}
