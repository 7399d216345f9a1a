/*
 * Holds one date string with its selection flag and, optionally, its grid position and view. The
 * static lists and flags belong to the class, so every user in the process shares them, and each
 * list stays null until some code assigns it.
 */
package com.daldelia.swingers.app.helper;

import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;

/*
 * A selectable calendar date, with shared lists
 * of the collected and selected dates.
 */
public class CalendarCollection implements Serializable{
	public static ArrayList<CalendarCollection> date_collection_arr;
	public static ArrayList<CalendarCollection> date_from;
	public static ArrayList<CalendarCollection> date_to;
	public static ArrayList<CalendarCollection> date_from_view;
	public static ArrayList<CalendarCollection> date_to_view;

	public static Boolean isDateFrom = false;
	public static Boolean isDateTo = false;

	public String date = "";
	public Boolean isSelected;
	/**
	 * Android views are not Serializable, so only instances whose v is null can go through Java
	 * serialization.
	 */
	public View v;
	public int position;

	public CalendarCollection(String date, boolean isSelected, int position, View v){
		this.isSelected = isSelected;
		this.date = date;
		this.position = position;
		this.v = v;
	}

	/**
	 * Leaves v null and position at 0.
	 */
	public CalendarCollection(String date, boolean isSelected){
		this.isSelected = isSelected;
		this.date = date;
	}
}
