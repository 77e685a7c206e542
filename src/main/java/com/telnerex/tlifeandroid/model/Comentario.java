/*
 * Comment record, with ids, counts and dates all kept as strings. The inner Votes holds like and
 * dislike counts as text and whether the current user liked or disliked the comment.
 */
package com.telnerex.tlifeandroid.model;

public class Comentario {
	public String comment_ID;
	public String comment_post_ID;
	public String comment_author;
	public String comment_date;
	public String comment_date_gmt;
	public String comment_approved;
	public String children_count;
	public String comment_agent;
	public String comment_parent;
	public String user_id;

	public Votes votes;
	public String comment_author_url;
	public String comment_content;

	public User user;

	public class Votes {
		public String likes;
		public String dislikes;
		public boolean liked;
		public boolean disliked;
	}
}
