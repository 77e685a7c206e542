/*
 * Rating figures for a news item, with the vote count also stored as a float.
 */
package com.telnerex.tlifeandroid.model;

public class RatingNoticia {
	public float total_rating;
	public float medium_rating;
	public float number_of_votes;
}
