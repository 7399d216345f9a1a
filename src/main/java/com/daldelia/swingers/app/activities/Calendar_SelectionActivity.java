/*
 * Shows a month grid and lets the user pick dates from today onward, either a set of up to four
 * dates or one start or end date. With no intent extras it runs the multi-date mode; with extras
 * it picks one date, and FROM_KEY decides start or end. Selections live in static lists on
 * CalendarCollection, so they outlast this screen and each mode shows its stored list on open. The
 * single-date modes return their list under "FROM" or "TO" and finish after a valid click; the
 * multi-date list is returned under "DAYS" on up navigation.
 */
package com.daldelia.swingers.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.helper.CalendarCollection;
import com.daldelia.swingers.app.helper.ExceptionHandler;
import com.daldelia.swingers.app.helper.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Calendar_SelectionActivity extends AppCompatActivity 
{
 
    /**
     * cal_month moves with month navigation; cal_month_copy is cloned at creation, stays on the
     * current date and serves as "today" when checking clicks.
     */
    public GregorianCalendar cal_month, cal_month_copy;
    private CustomAdapterCalendar cal_adapter;
    private TextView tv_month;
    private ListView lv_android;
    private CustomAdapterListDates list_adapter;
    /**
     * Four selectable dates in the multi-date mode; onCreate sets it to 1 for the start/end modes,
     * and the click handler takes the multi-date path only when it is above 1.
     */
    private int numberOfDates = 4;
    
    ArrayList<String> list = new ArrayList<String>();
    ArrayAdapter<String> adapter;
    
    private Utils utils = new Utils();
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // setDefaultUncaughtExceptionHandler applies to every thread of the process, not only this
        // activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        
        setContentView(R.layout.activity_calendar_selection);
        
        // The up arrow leads to onSupportNavigateUp, which returns the multi-date list.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        utils.hideProgressBar(this);
        
        lv_android = (ListView) findViewById(R.id.lv_android);
 
        /**
         *  Determines if the Calendar is 
         *  used to pick a single from/to date or a list of dates
         */
        if(getIntent().getExtras()!=null)
        {
        	numberOfDates = 1;
        	// When extras exist FROM_KEY must be among them, since get returns null for a missing
        	// key and calling equals on it throws; equals(1) compares with a boxed Integer, so
        	// only an int 1 selects start mode.
        	if(getIntent().getExtras().get("FROM_KEY").equals(1))
            {
            	CalendarCollection.isDateFrom = true;
            	// On first use empty lists are created and no list adapter is set; later opens
            	// show the stored date. date_from_view keeps the cell view and position of the
            	// marked start so it can be unmarked when replaced.
            	if(CalendarCollection.date_from==null)
            	{
            		CalendarCollection.date_from = new ArrayList<CalendarCollection>();
            		CalendarCollection.date_from_view = new ArrayList<CalendarCollection>();            		
            	}
            	else
            	{
            		list_adapter = new CustomAdapterListDates(getApplicationContext(), R.layout.list_item, CalendarCollection.date_from);
                    lv_android.setAdapter(list_adapter);
            		
            	}
            	cal_month = (GregorianCalendar) GregorianCalendar.getInstance();
                cal_month_copy = (GregorianCalendar) cal_month.clone();
                cal_adapter = new CustomAdapterCalendar(Calendar_SelectionActivity.this, cal_month, CalendarCollection.date_from);

            }
            else
            {
            	CalendarCollection.isDateFrom = false;
            	if(CalendarCollection.date_to==null)
            	{
            		CalendarCollection.date_to = new ArrayList<CalendarCollection>();
            		CalendarCollection.date_to_view = new ArrayList<CalendarCollection>();
            	}
            	else
            	{
            		list_adapter = new CustomAdapterListDates(getApplicationContext(), R.layout.list_item, CalendarCollection.date_to);
                    lv_android.setAdapter(list_adapter);
            	}
            	cal_month = (GregorianCalendar) GregorianCalendar.getInstance();
	            cal_month_copy = (GregorianCalendar) cal_month.clone();
	            cal_adapter = new CustomAdapterCalendar(Calendar_SelectionActivity.this, cal_month, CalendarCollection.date_to);
            }
        }
        else
        {
	        /**
	         *  list of dates selected
	         */
	        if(CalendarCollection.date_collection_arr==null)
	        {
	        	CalendarCollection.date_collection_arr = new ArrayList<CalendarCollection>();
	        }
	        else
	        {
	        	list_adapter = new CustomAdapterListDates(getApplicationContext(), R.layout.list_item, CalendarCollection.date_collection_arr);
	            lv_android.setAdapter(list_adapter);
	        }
	        
	        
	        cal_month = (GregorianCalendar) GregorianCalendar.getInstance();
	        cal_month_copy = (GregorianCalendar) cal_month.clone();
	        cal_adapter = new CustomAdapterCalendar(Calendar_SelectionActivity.this, cal_month, CalendarCollection.date_collection_arr);
        }
        

        tv_month = (TextView) findViewById(R.id.tv_month);
        // Title shows the full month name and year of cal_month.
        tv_month.setText(android.text.format.DateFormat.format("MMMM yyyy", cal_month));
 
        ImageButton previous = (ImageButton) findViewById(R.id.ib_prev);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPreviousMonth();
                refreshCalendar();
            }
        });
 
        ImageButton next = (ImageButton) findViewById(R.id.Ib_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNextMonth();
                refreshCalendar();
            }
        });
 
        GridView gridview = (GridView) findViewById(R.id.gv_calendar);
        gridview.setAdapter(cal_adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
              
                // day_string is indexed by grid position; the second slash-separated field of each
                // entry is the day of month.
                String selectedGridDate = CustomAdapterCalendar.day_string.get(position);
                
                // Leading zeros are stripped before parsing, so "09" becomes 9.
                String gridvalueString = selectedGridDate.split("/")[1].replaceFirst("^0*", "");
                int gridvalue = Integer.parseInt(gridvalueString);
                
                // navigate to next or previous month on clicking offdays.
                if ((gridvalue > 10) && (position < 8)) {
                    setPreviousMonth();
                    refreshCalendar();
                } else if ((gridvalue < 7) && (position > 28)) {
                    setNextMonth();
                    refreshCalendar();
                }
                
                String date = ((CustomAdapterCalendar) parent.getAdapter()).getPositionList(selectedGridDate,
                        Calendar_SelectionActivity.this);
                
                /**
                 *  To validate a Date that is older than today
                 */
                DateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                // Formatting and reparsing drops the time of day, so today is compared at midnight
                // and a click on the current day can pass the equals check.
                String curentDateString = df.format(cal_month_copy.getTime());
                Date today  = new Date(curentDateString);
                Date selected = new Date(date);
                
                // Clicks on days before today fall through and change nothing.
                if(selected.after(today) || selected.equals(today))
                {
                	 /**
                     *  Determines if the Calendar is 
                     *  used to pick a list of dates or a single from/to date
                     */
                    if(numberOfDates > 1)
                    {
	                	 // Condition to validate if the number of days selected are complete.
	                    if(CalendarCollection.date_collection_arr.size()>= numberOfDates)
	                    {
	                    	// With the list full only a click on a date already in it acts: the
	                    	// cell is toggled and the date removed, freeing a slot; new dates are
	                    	// ignored.
	                    	if(validateDate(date))
	                    	{
		                    	((CustomAdapterCalendar) parent.getAdapter()).setSelected(v, position);
		                    	searchInArray(date, CalendarCollection.date_collection_arr);
		                    	list_adapter.notifyDataSetChanged();
	                    	
	                    	}
	                   	}
	                    else
	                    {
	                    	((CustomAdapterCalendar) parent.getAdapter()).setSelected(v, position);
	                        // A second click on a selected date deselects it, because
	                        // searchInArray removes the match; otherwise the date is added. The
	                        // list adapter is rebuilt because it is still null when the screen
	                        // opened with an empty list.
	                        if(!searchInArray(date, CalendarCollection.date_collection_arr))
	                        {
	                        	CalendarCollection.date_collection_arr.add(new CalendarCollection(date,true));
	                        }
	                        
	                        list_adapter = new CustomAdapterListDates(getApplicationContext(), R.layout.list_item, CalendarCollection.date_collection_arr);
	        	            lv_android.setAdapter(list_adapter);
	                    }
                    }
                    else
                    {
                    	// If here is FROM
                    	if(CalendarCollection.isDateFrom)
                    	{
                    		// validate_from becomes true when the clicked start lies after the
                    		// stored end, and such a click is rejected.
                    		boolean validate_from = false;
                    		if(CalendarCollection.date_to!=null)
                    		{
                    			if(CalendarCollection.date_to.size() > 0)
                    			{
                    				Date to = new Date(CalendarCollection.date_to.get(0).date);
                    				validate_from = selected.after(to);
                    			}
                    		}
                    		if(!validate_from)
                    		{
		                    	((CustomAdapterCalendar) parent.getAdapter()).setSelected(v, position);
		                    	// Clicking the current start removes it through searchInArrayFrom,
		                    	// leaving the list empty; any other date unmarks the previously
		                    	// stored cells and replaces both lists with the single new date.
		                    	if(!searchInArrayFrom(date, CalendarCollection.date_from))
		                    	{
		                    		for(CalendarCollection item : CalendarCollection.date_from_view)
		                            {
		                            	((CustomAdapterCalendar) parent.getAdapter()).setSelected(item.v, item.position);
		                            }
		                    		CalendarCollection.date_from_view.clear();
		                    		CalendarCollection.date_from_view.add(new CalendarCollection(date,true,position,v));
		                    		CalendarCollection.date_from.clear();
		                    		CalendarCollection.date_from.add(new CalendarCollection(date,true));
		                    	}
		                    	
		                    	list_adapter = new CustomAdapterListDates(getApplicationContext(), R.layout.list_item, CalendarCollection.date_from);
			            	    lv_android.setAdapter(list_adapter);
			            	    
			            	    // The result goes back on the launching Intent and the screen
			            	    // closes after every accepted click, so a deselection returns an
			            	    // empty "FROM" list.
			            	    Intent i1 = getIntent();
		    	        		i1.putExtra("FROM", CalendarCollection.date_from);
		    	        		
		    	        		setResult(RESULT_OK,i1);
		    	        		finish();
		    	    	    }
                	    }
                    	else
                    	{
                    		 // End mode mirrors start mode: an end before the stored start is
                    		 // rejected, while the same day is accepted.
                    		 boolean validate_from = false;
                     		 if(CalendarCollection.date_from!=null && CalendarCollection.date_from.size() > 0)
                     		 {
                     			 Date from = new Date(CalendarCollection.date_from.get(0).date);
                     			 validate_from = selected.before(from);
                     		 }
                     		
                     		if(!validate_from)
                     		{
		                    	((CustomAdapterCalendar) parent.getAdapter()).setSelected(v, position);
		                    	if(!searchInArrayFrom(date, CalendarCollection.date_to))
		                    	{
		                    		for(CalendarCollection item : CalendarCollection.date_to_view)
		                    		{
		                    			((CustomAdapterCalendar) parent.getAdapter()).setSelected(item.v, item.position);
		                    		}
		                    		CalendarCollection.date_to_view.clear();
		                    		
		                    		CalendarCollection.date_to_view.add(new CalendarCollection(date,true,position,v));
		                    		CalendarCollection.date_to.clear();
		                    		
		                    		CalendarCollection.date_to.add(new CalendarCollection(date,true));
		                    	}
		                    	
		                    	list_adapter = new CustomAdapterListDates(getApplicationContext(), R.layout.list_item, CalendarCollection.date_to);
			            	    lv_android.setAdapter(list_adapter);
			            	    
			            	    Intent i1 = getIntent();
		    	        		i1.putExtra("TO", CalendarCollection.date_to);
		    	        		setResult(RESULT_OK,i1);
		    	        		finish();
		                	}
                    	}
                    }
                	
                }
            }
        });
    }
 
    /**
     * Checks whether the date is already among the selected dates.
     * 
     * @param date date string
     * @return true if the date is already selected
     */
    private boolean validateDate(String date)
    {
    	// Scans the whole multi-date list and reports whether any entry has exactly the same date
    	// string.
    	boolean exist =false;
    	for(CalendarCollection item : CalendarCollection.date_collection_arr)
    	{
    		if(item.date.equals(date))
        	{
        		exist = true;
        	}
    	}
    	return exist;
    	
    }
    @Override
    public boolean onSupportNavigateUp() {
    	
    	// Up navigation returns the multi-date list under "DAYS" whatever mode the screen was
    	// opened in.
    	Intent i1 = getIntent();
		i1.putExtra("DAYS", CalendarCollection.date_collection_arr);
	
        setResult(RESULT_OK,i1);
        finish();
        return super.onSupportNavigateUp();
    }
 
    /**
     * @param date date string
     * @param array list to search
     * @return true if the date was found (and removed)
     * 
     * Searches the date and removes it from the selected dates when found.
     */
    public  boolean searchInArray(String date,ArrayList<CalendarCollection> array)
    {
    	 // Matches are looked up in array but removed from CalendarCollection.date_collection_arr
    	 // at the same index, which is the list every caller here passes.
    	 boolean retorno = false;
        for(int i=0;i <array.size(); i++)
        {
            String array_day = array.get(i).date;
            if(array_day.equals(date))
            {
            	CalendarCollection.date_collection_arr.remove(i);
                retorno = true;
            }
        }
        return retorno;
    }
    
    public  boolean searchInArrayFrom(String date,ArrayList<CalendarCollection> array)
    {
    	 // Unlike searchInArray, removal happens on the list that was passed in.
    	 boolean retorno = false;
        for(int i=0;i <array.size(); i++)
        {
            String array_day = array.get(i).date;
            if(array_day.equals(date))
            {
            	array.remove(i);
                retorno = true;
            }
        }
        return retorno;
    }
    
    
 
    protected void setNextMonth() {
        // In December (MONTH 11, the actual maximum) the grid moves to January of the next year,
        // day 1.
        if (cal_month.get(GregorianCalendar.MONTH) == cal_month.getActualMaximum(GregorianCalendar.MONTH)) {
            cal_month.set((cal_month.get(GregorianCalendar.YEAR) + 1), cal_month.getActualMinimum(GregorianCalendar.MONTH),
                    1);
        } else {
            // Day 1, so that from the 31st the next month is not skipped by the overflow
            cal_month.set(cal_month.get(GregorianCalendar.YEAR), cal_month.get(GregorianCalendar.MONTH) + 1, 1);
            
        }
    }
 
    protected void setPreviousMonth() {
        // In January (MONTH 0) the grid moves to December of the previous year; day 1 keeps the
        // overflow from skipping a month, as in setNextMonth.
        if (cal_month.get(GregorianCalendar.MONTH) == cal_month.getActualMinimum(GregorianCalendar.MONTH)) {
            cal_month.set((cal_month.get(GregorianCalendar.YEAR) - 1), cal_month.getActualMaximum(GregorianCalendar.MONTH),
                    1);
        } else {
            cal_month.set(cal_month.get(GregorianCalendar.YEAR), cal_month.get(GregorianCalendar.MONTH) - 1, 1);
        }
    }
 
    public void refreshCalendar() {
        // Called after every change to cal_month so the grid cells and the month title follow it.
        cal_adapter.refreshDays();
        cal_adapter.notifyDataSetChanged();
        tv_month.setText(android.text.format.DateFormat.format("MMMM yyyy", cal_month));
 
    }
}
