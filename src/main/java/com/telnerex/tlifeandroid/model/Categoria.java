/*
 * Category data. The parent field nests another Categoria, forming a chain up to the top level.
 */
package com.telnerex.tlifeandroid.model;

public class Categoria {
	public String link;
	public int ID;
	public String name;
	public String slug;
	public String description;
	public int count;
	public Categoria parent;
}
