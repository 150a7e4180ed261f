/*
 * Shows a full-screen popup with three linked wheels for province, city and area, fed from a JSON
 * asset that is read and parsed once in the constructor. Parsing fills two maps, province name to
 * city names and city name to area names, and the wheels show the shared lists provinceList,
 * cityList and areaList through adapters that hold those lists by reference. Turning the province
 * wheel rebuilds the city and area lists and adapters, and turning the city wheel rebuilds only
 * the area ones; each change also stores the chosen name in the matching selected field. The
 * confirm button passes those three fields to the registered listener and closes the popup.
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
import com.drasaza.market.ui.widget.wheelview.OnWheelScrollListener;
import com.drasaza.market.ui.widget.wheelview.WheelView;
import com.drasaza.market.ui.widget.wheelview.adapters.AbstractWheelAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityPickerPopup extends PopupWindow implements View.OnClickListener {
	
	private Context context;

	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView areaWheel;

	private View container;

	private View childContainer;

	private TextView sureButton;
	private TextView cancelButton;

	/**
	 * cityMap maps a province name to its city names and areaMap maps a city name to its area
	 * names; a name with no array in the JSON has no entry, so get returns null for it.
	 */
	private Map<String, String[]> cityMap = new HashMap<String, String[]>();
	private Map<String, String[]> areaMap = new HashMap<String, String[]>();

	private String[] provinces;
	/**
	 * The adapters keep these list objects, so updateCities and updateAreas clearing and refilling
	 * them in place changes what an existing adapter reports.
	 */
	private ArrayList<String> provinceList = new ArrayList<String>();
	private ArrayList<String> cityList = new ArrayList<String>();
	private ArrayList<String> areaList = new ArrayList<String>();
	/**
	 * Replaced by the constructor arguments; updateCities, updateAreas and the indexOf methods may
	 * overwrite them again with a first entry or a fixed fallback name.
	 */
	private String selectedProvince = "广东";
	private String selectedCity = "深圳";
	private String selectedArea = "福田区";
	private JSONObject cityJson;
	private AddressAdapter provinceAdapter;
	private AddressAdapter cityAdapter;
	private AddressAdapter areaAdapter;
	private int selectedTextSize = 14;
	private int normalTextSize = 12;

	

	public CityPickerPopup(final Context context,String province, String city, String area) {
		super(context);
		this.context = context;
		// The layout ids are shared with DatePickerPopup, which inflates the same layout.
		View view = View.inflate(context, R.layout.edit_changeaddress_pop_layout, null);
		provinceWheel = (WheelView) view.findViewById(R.id.wv_address_province);
		cityWheel = (WheelView) view.findViewById(R.id.wv_address_city);
		areaWheel = (WheelView) view.findViewById(R.id.wv_address_area);
		container = view.findViewById(R.id.ly_myinfo_changeaddress);
		container.setBackgroundColor(Color.parseColor("#00000000"));
		childContainer = view.findViewById(R.id.ly_myinfo_changeaddress_child);
		sureButton = (TextView)view.findViewById(R.id.btn_myinfo_sure);
		cancelButton = (TextView)view.findViewById(R.id.btn_myinfo_cancel);
		cancelButton.setTextColor(AppSettings.getSkinColor(context));
		sureButton.setTextColor(AppSettings.getSkinColor(context));
		
		// Set before any list is built, because updateCities, updateAreas and the index lookups
		// compare against these fields and may replace them.
		selectedProvince = province;
		selectedCity = city;
		selectedArea = area;
		
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));

		childContainer.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Order matters: loadCityJson sets cityJson, parseCityData reads it and builds provinces,
		// and fillProvinces copies provinces into provinceList, which indexOfProvince then
		// searches.
		loadCityJson();
		parseCityData();

		fillProvinces();
		// indexOfProvince runs twice; on a miss the first call replaces selectedProvince with a
		// fixed name, so the call at setCurrentItem searches for that name instead.
		provinceAdapter = new AddressAdapter(context, provinceList,
				indexOfProvince(selectedProvince), selectedTextSize,
				normalTextSize);

		provinceWheel.setVisibleItems(5);
		provinceWheel.setViewAdapter(provinceAdapter);
		provinceWheel.setCurrentItem(indexOfProvince(selectedProvince));

		// An unknown province gives null here, and updateCities then loads a fixed province's
		// cities instead.
		updateCities(cityMap.get(selectedProvince));
		cityAdapter = new AddressAdapter(context, cityList,
				indexOfCity(selectedCity), selectedTextSize, normalTextSize);
		cityWheel.setVisibleItems(5);
		cityWheel.setViewAdapter(cityAdapter);
		cityWheel.setCurrentItem(indexOfCity(selectedCity));

		// The lookup is by selectedCity, which updateCities may have just replaced with the first
		// city of the list.
		updateAreas(areaMap.get(selectedCity));
		areaAdapter = new AddressAdapter(context, areaList,
				indexOfArea(selectedArea), selectedTextSize, normalTextSize);
		areaWheel.setVisibleItems(5);
		areaWheel.setViewAdapter(areaAdapter);
		areaWheel.setCurrentItem(indexOfArea(selectedArea));
		
		// On a province change the city wheel gets a fresh adapter starting at index 0, and the
		// area list is rebuilt from the first city, so all three selected fields describe the new
		// province.
		provinceWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String provinceName = (String) provinceAdapter.getItemText(wheel
						.getCurrentItem());
				selectedProvince = provinceName;
				highlightItem(selectedProvince,provinceAdapter);

				String[] cities = cityMap.get(selectedProvince);
				updateCities(cities);
				cityAdapter = new AddressAdapter(context, cityList, 0,
						selectedTextSize, normalTextSize);
				cityWheel.setVisibleItems(5);
				cityWheel.setViewAdapter(cityAdapter);
				cityWheel.setCurrentItem(0);
				highlightItem("0",cityAdapter);
				
				// An empty city list gives null, which makes updateAreas use its fixed fallback.
				String[] areas = cityList.isEmpty() ? null : areaMap.get(cityList.get(0));

				updateAreas(areas);
				areaAdapter = new AddressAdapter(context, areaList, 0,
						selectedTextSize, normalTextSize);
				areaWheel.setVisibleItems(5);
				areaWheel.setViewAdapter(areaAdapter);
				areaWheel.setCurrentItem(0);
				highlightItem("0",areaAdapter);
			}
		});
		

		// When scrolling stops, text sizes are re-applied so the item whose text equals the
		// centred name is drawn at selectedTextSize.
		provinceWheel.addScrollingListener(new OnWheelScrollListener() {
					@Override
					public void onScrollingStarted(WheelView wheel) {

					}

					@Override
					public void onScrollingFinished(WheelView wheel) {
						String provinceName = (String) provinceAdapter.getItemText(wheel
								.getCurrentItem());
						highlightItem(provinceName,provinceAdapter);
					}

				});

		// On a city change only the area list and adapter are rebuilt; the province wheel is left
		// as it is.
		cityWheel.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				String cityName = (String) cityAdapter
						.getItemText(wheel.getCurrentItem());
				selectedCity = cityName;
				highlightItem(selectedCity,cityAdapter);

				String[] areas = areaMap.get(selectedCity);

				updateAreas(areas);
				areaAdapter = new AddressAdapter(context, areaList, 0,
						selectedTextSize, normalTextSize);
				areaWheel.setVisibleItems(5);
				areaWheel.setViewAdapter(areaAdapter);
				areaWheel.setCurrentItem(0);
				highlightItem("0",areaAdapter);
			}
		});
		
		cityWheel.addScrollingListener(new OnWheelScrollListener() {
					@Override
					public void onScrollingStarted(WheelView wheel) {

					}

					@Override
					public void onScrollingFinished(WheelView wheel) {
						String cityName = (String) cityAdapter
								.getItemText(wheel.getCurrentItem());
						highlightItem(cityName,cityAdapter);
					}

				});

		areaWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String areaName = (String) areaAdapter.getItemText(wheel
						.getCurrentItem());
				selectedArea = areaName;
				highlightItem(selectedArea,areaAdapter);
			}
		});
		
		areaWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {

				String areaName = (String) areaAdapter.getItemText(wheel
						.getCurrentItem());
				highlightItem(areaName,areaAdapter);
			}

		});
		
		
		
	}
	
	/**
	 * Compares each item view's text with the given name and sets the matching views to
	 * selectedTextSize and all others to normalTextSize; only views already held by the adapter
	 * are touched.
	 */
	public void highlightItem(String selected,AddressAdapter adapter){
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

	public void setOnAddressSelectedListener(OnCitySelectedListener l) {
		listener = l;
	}

	private OnCitySelectedListener listener;

	/**
	 * Confirm reports the three selected fields and falls through to dismiss, cancel only
	 * dismisses, and a click on the inner panel returns early so the popup stays open.
	 */
	@Override
	public void onClick(View v) {
		if (v == sureButton) {
			if (listener != null) {
				listener.onAddressSelected(selectedProvince, selectedCity,
						selectedArea);
			}
		} else if (v == cancelButton) {

		} else if (v == childContainer) {
			return;
		}
		dismiss();
	}

	/**
	 * Reads the whole asset through the context's class loader in 1024-byte chunks; on an
	 * IOException or JSONException the trace is printed and cityJson stays unset.
	 */
	private void loadCityJson() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream is = context.getClass().getClassLoader().getResourceAsStream("assets/city.json");
			
			byte[] bytes = new byte[1024];
			int ch = -1;
			while ((ch = is.read(bytes)) != -1) {
				out.write(bytes, 0, ch);
			}
			is.close();
			// decode the whole file at once so multi-byte GBK characters are not split
			cityJson = new JSONObject(out.toString("gbk"));
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects an object whose "citylist" array holds provinces with "p" and an optional "c" array,
	 * cities with "n" and an optional "a" array, and areas with "s". A province without "c" keeps
	 * its name in provinces but gets no cityMap entry; a city without "a" stays in its province's
	 * array but gets no areaMap entry.
	 */
	private void parseCityData() {
		try {
			JSONArray cl = cityJson.getJSONArray("citylist");
			provinces = new String[cl.length()];

			for (int i = 0; i < cl.length(); i++) {
				JSONObject provinceJson = cl.getJSONObject(i);
				String provinceName = provinceJson.getString("p");
				provinces[i] = provinceName;
				JSONArray cityArray;
				try {
					cityArray = provinceJson.getJSONArray("c");
				} catch (Exception e) {
					continue;
				}
				String[] cities = new String[cityArray.length()];
				for (int j = 0; j < cityArray.length(); j++) {
					// This local shadows the cityJson field for the rest of the inner loop.
					JSONObject cityJson = cityArray.getJSONObject(j);
					String cityName = cityJson.getString("n");
					cities[j] = cityName;
					JSONArray areaArray;
					try {
						areaArray = cityJson.getJSONArray("a");
					} catch (Exception e) {
						continue;
					}
					String[] areas = new String[areaArray.length()];
					for (int k = 0; k < areaArray.length(); k++) {
						JSONObject areaJson = areaArray.getJSONObject(k);
						String areaName = areaJson.getString("s");
						areas[k] = areaName;
					}
					areaMap.put(cityName, areas);
				}
				cityMap.put(provinceName, cities);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Drops the parsed tree once the maps are built; only the maps and the provinces array are
		// kept.
		cityJson = null;
	}

	public void fillProvinces() {
		int size = provinces.length;
		// Appends rather than replaces, so each call adds the whole province array again.
		provinceList.addAll(Arrays.asList(provinces));
	}

	/**
	 * With null the list is filled from a fixed province's entry; afterwards, if selectedCity is
	 * not in the new list it becomes the first city, e.g. switching to a province whose list lacks
	 * the current city selects that province's first city.
	 */
	public void updateCities(String[] cities) {
		if(cities != null){
			cityList.clear();
			int size = cities.length;
			cityList.addAll(Arrays.asList(cities));
		}else{
			String[] cities1 = cityMap.get("广东");
			cityList.clear();
			int size = cities1.length;
			cityList.addAll(Arrays.asList(cities1));
		}
		
		if(cityList != null && cityList.size()>0){
			if(!cityList.contains(selectedCity)){
				selectedCity = cityList.get(0);
			}
		}
	}

	/**
	 * Same pattern as updateCities: null loads a fixed city's areas, and a selectedArea not in the
	 * new list is replaced by the first area.
	 */
	public void updateAreas(String[] areas) {
		if(areas != null){
			areaList.clear();
			areaList.addAll(Arrays.asList(areas));
		}else{
			String[] areas1 = areaMap.get("深圳");
			areaList.clear();
			areaList.addAll(Arrays.asList(areas1));
		}
		
		if(areaList != null && areaList.size()>0){
			if(!areaList.contains(selectedArea)){
				selectedArea = areaList.get(0);
			}
		}
	}

	// falls back to a fixed province and index when the name is not in the list
	public int indexOfProvince(String province) {
		int index = 0;
		int size = provinceList.size();
		// index always equals i, so the first matching position in provinceList is returned.
		for (int i = 0; i < size; i++) {
			if (province.equals(provinceList.get(i))) {
				return index;
			}
			index++;
		}
		selectedProvince = "北京";
		return 18;
	}

	/**
	 * Linear search that prints every entry it visits to standard output; on a miss it sets
	 * selectedCity to a fixed name and returns index 2.
	 */
	public int indexOfCity(String city) {
		int size = cityList.size();
		int index = 0;
		for (int i = 0; i < size; i++) {
			System.out.println(cityList.get(i));
			if (city.equals(cityList.get(i))) {
				return index;
			}
			index++;
		}
		selectedCity = "东城区";
		return 2;
	}

	/**
	 * Same as indexOfCity for the area list; on a miss selectedArea becomes a fixed name and index
	 * 1 is returned.
	 */
	public int indexOfArea(String area) {
		int size = areaList.size();
		int index = 0;
		for (int i = 0; i < size; i++) {
			System.out.println(areaList.get(i));
			if (area.equals(areaList.get(i))) {
				return index;
			}
			index++;
		}
		selectedArea = "罗湖区";
		return 1;
	}

	/**
	 * Receives the three names held in the selected fields at confirm time, which may be fallback
	 * values rather than what the wheels show.
	 */
	public interface OnCitySelectedListener {
		public void onAddressSelected(String province, String city, String area);
	}

	/**
	 * Reads items live from the list it was given, so its count and texts follow every in-place
	 * refill of that list; current and both text sizes are handed on to AbstractWheelAdapter.
	 */
	private class AddressAdapter extends AbstractWheelAdapter {

		ArrayList<String> items;

		protected AddressAdapter(Context context, ArrayList<String> items,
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
