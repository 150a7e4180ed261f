/*
 * Shows a full-screen popup with year, month and day wheels, reusing the address picker layout.
 * The constructor reads today's date, fills years from 2017 through the current year, months 1 to
 * 12 and the days of the current month, and places each wheel on today. Only a month change
 * rebuilds the day list and its adapter. Confirm reads the values at each wheel's current position
 * from the three lists and passes them to the listener, then closes the popup.
 */
package com.drasaza.market.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.ui.widget.wheelview.OnWheelChangedListener;
import com.drasaza.market.ui.widget.wheelview.WheelView;
import com.drasaza.market.ui.widget.wheelview.adapters.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatePickerPopup extends PopupWindow implements View.OnClickListener {
	
	private Context context;

	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;

	private View container;

	private View childContainer;

	private TextView sureButton;
	private TextView cancelButton;

	private Map<String, String[]> dataMap = new HashMap<String, String[]>();


	private DateAdapter yearAdapter;
	private DateAdapter monthAdapter;
	private DateAdapter dayAdapter;
	private int selectedTextSize = 14;
	private int normalTextSize = 12;
	
	/**
	 * Taken from Calendar: currentMonth is zero-based (January is 0) while currentDay is
	 * one-based.
	 */
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	
	private List<Integer> years = new ArrayList<Integer>();
	private List<Integer> months = new ArrayList<Integer>();
	private List<Integer> days = new ArrayList<Integer>();

	

	public DatePickerPopup(final Context context) {
		super(context);
		this.context = context;
		View view = View.inflate(context, R.layout.edit_changeaddress_pop_layout, null);
		yearWheel = (WheelView) view.findViewById(R.id.wv_address_province);
		monthWheel = (WheelView) view.findViewById(R.id.wv_address_city);
		dayWheel = (WheelView) view.findViewById(R.id.wv_address_area);
		container = view.findViewById(R.id.ly_myinfo_changeaddress);
		container.setBackgroundColor(Color.parseColor("#00000000"));
		childContainer = view.findViewById(R.id.ly_myinfo_changeaddress_child);
		sureButton = (TextView)view.findViewById(R.id.btn_myinfo_sure);
		cancelButton = (TextView)view.findViewById(R.id.btn_myinfo_cancel);
		cancelButton.setTextColor(AppSettings.getSkinColor(context));
		sureButton.setTextColor(AppSettings.getSkinColor(context));
		
		initCurrentDate();
		
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));

		childContainer.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		fillYears();
		// years starts at 2017, so the year's index is currentYear - 2017; for 2024 that is 7.
		yearAdapter = new DateAdapter(context, years,
				currentYear-2017, selectedTextSize, normalTextSize);

		yearWheel.setVisibleItems(5);
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.setCurrentItem(currentYear-2017);


		fillMonths();
		// Because months holds 1 to 12, the zero-based Calendar month is already the right index;
		// March gives 2, and months.get(2) is 3.
		monthAdapter = new DateAdapter(context, months,
				currentMonth, selectedTextSize, normalTextSize);
		monthWheel.setVisibleItems(5);
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.setCurrentItem(currentMonth);
		
		// Calendar months start at 0, buildDays expects 1 to 12
		days = buildDays(currentYear,currentMonth + 1);
		// Days start at 1, so the 15th is at index 14.
		dayAdapter = new DateAdapter(context, days,
				currentDay-1, selectedTextSize, normalTextSize);
		dayWheel.setVisibleItems(5);
		dayWheel.setViewAdapter(dayAdapter);
		dayWheel.setCurrentItem(currentDay-1);


		// Only the month wheel is watched. Days are rebuilt for the chosen year and month,
		// then reset to the first day; turning the year wheel leaves the day list as it is.
		monthWheel.addChangingListener(new OnWheelChangedListener() {


			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// Values are read by wheel position from years and months, so the month passed
				// here is already 1 to 12.
				days = buildDays(years.get(yearWheel.getCurrentItem()),months.get(wheel.getCurrentItem()));
				dayAdapter = new DateAdapter(context, days, 0,
						selectedTextSize, normalTextSize);
				
				dayWheel.setVisibleItems(5);
				dayWheel.setViewAdapter(dayAdapter);
				dayWheel.setCurrentItem(0);
				highlightItem("0",dayAdapter);
			}
		});
		
		
		
	}
	

	@Override
	public void onClick(View v) {
		// The month reported comes from months, so it is 1 to 12, not Calendar's zero-based value.
		if (v == sureButton) {
			if (listener != null) {
				listener.onDateSelected(years.get(yearWheel.getCurrentItem()), 
						months.get(monthWheel.getCurrentItem()), days.get(dayWheel.getCurrentItem()));
			}
		} else if (v == cancelButton) {
			
		} else if (v == childContainer) {
			return;
		}
		dismiss();
	}
	
	private OnDateSelectedListener listener;
	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Sets every adapter item view whose text equals the given string to selectedTextSize and the
	 * rest to normalTextSize.
	 */
	public void highlightItem(String selected,DateAdapter adapter){
		ArrayList<View> views = adapter.getItemViews();
		int size = views.size();
		for(int i=0;i<size;i++){
			TextView tv = (TextView)views.get(i);
			String string = tv.getText().toString();
			if(selected.equals(string)){
				tv.setTextSize(selectedTextSize);
			}else{
				tv.setTextSize(normalTextSize);
			}
		}
	}
	
	private void initCurrentDate(){
		Calendar calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH);
		currentDay = calendar.get(Calendar.DATE);
	}
	
	/**
	 * Five fixed years, then 2022 up to currentYear; if currentYear is below 2022 the loop adds
	 * nothing.
	 */
	private void fillYears(){
		years.clear();
		years.add(2017);
		years.add(2018);
		years.add(2019);
		years.add(2020);
		years.add(2021);
		for(int y=2022;y<=currentYear;y++){
			years.add(y);
		}
	}
	
	private void fillMonths(){
		months.clear();
		for(int i=1;i<13;i++){
			months.add(i);
		}
	}
	
	// day numbers of the given month; every month gets at least 1 to 28
	private List<Integer> buildDays(int year,int month){
		// flag is true when the year is divisible by 4 but not by 100; for example 2024 sets it
		// and 2023 does not.
		boolean flag=false;  
        if(year%4==0 && year%100!=0){  
            flag=true;  
        }
        List<Integer> list = new ArrayList<Integer>();
    	for(int i=1;i<=28;i++){
			list.add(i);
		}
		// February gets day 29 only when flag is set, so 2024 yields 29 entries and 2023 yields
		// 28; a month outside 1 to 12 keeps just the 28 base days.
		switch (month) {  
	        case 1:
	        case 3:
	        case 5:
	        case 7:
	        case 8:
	        case 10:  
	        case 12: {  
	    		list.add(29);
	    		list.add(30);
	    		list.add(31);
	    		break;
	        }
	        case 4:
	        case 6:
	        case 9:
	        case 11: {  
	    		list.add(29);
	    		list.add(30);
	    		break;
	        }  
	        case 2:{  
		        if(flag){  
					list.add(29);
		        }  
		        break;
	        }  
        }
		
		return list;
	}
	
	public interface OnDateSelectedListener {
		public void onDateSelected(int year,int month,int day);
	}

	/**
	 * Same role as AddressAdapter, over a list of integers shown as their decimal text.
	 */
	private class DateAdapter extends AbstractWheelAdapter {

		List<Integer> items;

		protected DateAdapter(Context context, List<Integer> items,
				int current, int selected, int normal) {
			super(context, R.layout.item_text, 0, current, selected, normal);
			setItemTextResource(R.id.tempValue);
			this.items = items;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return items.get(index) + "";
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public View getItemView(int index, View cachedView, ViewGroup parent) {
			View view = super.getItemView(index, cachedView, parent);
			return view;
		}
	}

}
