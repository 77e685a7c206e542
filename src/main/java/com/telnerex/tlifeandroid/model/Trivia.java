package com.telnerex.tlifeandroid.model;

import java.util.List;

public class Trivia {
	public int id;
	public String question;
	/**
	 * Answers are plain strings; right_answer is an int kept beside them.
	 */
	public List<String> answer;
    public int right_answer;
}
