/*
 * Comment page: the total count, kept as text, plus the comment list.
 */
package com.telnerex.tlifeandroid.model;

import java.util.List;

public class ComentariosResponse {
    public String total;
    public List<Comentario> comments;
}
