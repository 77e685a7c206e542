/*
 * Trivia question with its answer texts and right_answer. It is Serializable so that it can be
 * stored inside a serialized Noticia.
 */
package com.telnerex.tlifeandroid.model;

import java.io.Serializable;
import java.util.List;

public class Trivia implements Serializable {

	private static final long serialVersionUID = 4418365127760893301L;
	public int id;
	public String question;
	public List<String> answer;
    public int right_answer;
}
