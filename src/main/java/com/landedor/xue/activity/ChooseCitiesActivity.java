/*
 * Lets the user pick a province, city and county on three linked wheels, then passes the chosen
 * region's code and names to ChooseSchoolsActivity. Each resume parses the bundled city JSON into
 * provinces (wheel positions follow its key order), cities[p] for province p and counties[p][c]
 * for city c of that province, and every lookup goes by position in these key sets. Changing the
 * province rebuilds the city wheel, which rebuilds the county wheel, and each step recenters its
 * wheel and refreshes the result label. The scrolling flag is shared by all three wheels, so
 * change events during a drag are ignored until it ends. The first selection is restored from the
 * saved user profile.
 */
package com.landedor.xue.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landedor.xue.R;
import com.landedor.xue.component.CityInfo;
import com.landedor.xue.component.UserInfo;
import com.landedor.xue.config.Preferences;
import com.landedor.xue.utils.StringUtils;
import com.landedor.xue.view.UINavigationView;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class ChooseCitiesActivity extends AuthActivity {
	public UINavigationView nav;
	
	private WheelView province;
	private WheelView city;
	private WheelView county;
	
	private Button next_step;
	private TextView choose_city_result;
	
	/**
	 * Indexed by province position; keys are city names and values are the codes that
	 * getCurrentChooseCityNumber returns.
	 */
	private Map[] cities;
	/**
	 * Indexed by province position, then city position; keys are county names and values are
	 * codes.
	 */
	private Map[][]counties;
	
	private Map provinces;
	
    /**
     * Set by wheel change events; province_index also picks the province's county groups inside
     * updateCounties.
     */
    private int province_index;
    private int city_index;
    private int county_index;
    
    /**
     * Feed the result label; -1 marks a level that is not resolved, and displayChooseCityResult
     * stops at that level.
     */
    private int current_province_index;
    private int current_city_index;
    private int current_county_index;
	
	/**
	 * True from the start of any wheel's scroll until it finishes, so the onChanged handlers do
	 * nothing mid-drag and the rebuild runs once, in onScrollingFinished.
	 */
	private boolean scrolling = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_choose_cities);
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	@Override
	public void onResume(){
		super.onResume();
		buildNavigationBar();
		province = (WheelView) findViewById(R.id.province);
		province.setVisibleItems(3);
		
		// Parsed again on every resume, which replaces the maps that the wheels and all index
		// lookups read.
		CityInfo cityInfo = new CityInfo(this);
		cityInfo.parseCityInfo("city.json");
		provinces = cityInfo.provinces;
		cities = cityInfo.cities;
		counties = cityInfo.counties;
		
		next_step = (Button)findViewById(R.id.next_step);
		choose_city_result = (TextView)findViewById(R.id.choose_city_result);

		city = (WheelView) findViewById(R.id.city);
		county = (WheelView) findViewById(R.id.county);
		city.setVisibleItems(5);		
		
		province.addChangingListener(new OnWheelChangedListener() {
		
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					province_index = newValue;
					updateCities(city, cities, newValue);
				}
			}
		});
		
		province.addScrollingListener(new OnWheelScrollListener() {
			
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				province_index = province.getCurrentItem();
				
				current_province_index = province.getCurrentItem();
				
				updateCities(city, cities, province.getCurrentItem());
			}
		});
		// Fills the city and county wheels before the province wheel has an adapter; on the first
		// resume province_index is still 0, so the first province's cities are shown.
		updateCities(city, cities, province_index);
		
		city.addChangingListener(new OnWheelChangedListener() {
			
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					city_index = newValue;
					updateCounties(county, counties, newValue);
				}
			}
		});
		
		city.addScrollingListener(new OnWheelScrollListener() {
			
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				city_index = city.getCurrentItem();
				
				current_city_index = city.getCurrentItem();
				
				updateCounties(county, counties, city_index);
			}
		});
		
		county.addChangingListener(new OnWheelChangedListener() {
			
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					county_index = newValue;
				}
			}
		});
		
		county.addScrollingListener(new OnWheelScrollListener() {
			
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				// The label uses only the current_* indices, which scroll-finish handlers and the
				// update methods set; plain change events touch only the *_index fields.
				current_county_index = county.getCurrentItem();
				displayChooseCityResult(current_province_index, current_city_index, current_county_index);
			}
		});
		// The province adapter is set after the listeners, so later item changes reach them.
		province.setViewAdapter(new ProvinceAdapter(this));
		
		// Runs after all adapters exist, because it moves the wheels and indexes into the loaded
		// maps.
		setWheelCurrentItemSinceViewDidDisplay();
		next_step.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Reads the wheels directly rather than the cached indices; element 0 is the most
				// specific code found, followed by the province, city and county names, each empty
				// where that level has no data.
				String [] current_city_no = getCurrentChooseCityNumber(province, city, county);
				if(current_city_no.length == 4){
					String city_no = current_city_no[0];
					String province_name = current_city_no[1];
					String city_name = current_city_no[2];
					String county_name = current_city_no[3];
					Intent intent = new Intent(ChooseCitiesActivity.this, ChooseSchoolsActivity.class);
					intent.putExtra("number", city_no);
					intent.putExtra("province", province_name);
					intent.putExtra("city", city_name);
					intent.putExtra("county", county_name);
					startActivity(intent);
				}
				else{
					Log.e("zuoye","Error: system error, getCurrentChooseCityNumber fail");
				}
			}
		});
		
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	/**
	 * Joins the names with no separator, e.g. province "A", city "B", county "C" gives "ABC". A
	 * level is looked up only if the level above resolved; a negative index or an empty key set
	 * stops there and leaves the rest empty.
	 */
	public void displayChooseCityResult(int province_index, int city_index, int county_index){
		Log.i("zuoye","displayChooseCityResult : current_province_index = " + province_index + 
				", current_city_index = " + city_index + 
				", current_county_index = " + county_index);
		String province_text = "";
		String city_text = "";
		String county_text = "";
		
		Object[] provinces_keys = provinces.keySet().toArray();
		
		if(provinces_keys.length > 0 && province_index >= 0){
			province_text = (String)provinces_keys[province_index];
			
			Object [] cities_keys = cities[province_index].keySet().toArray();
			if(cities_keys.length > 0 && city_index >= 0){
				city_text = (String)cities_keys[city_index];
				Object [] counties_keys = counties[province_index][city_index].keySet().toArray();
				if(counties_keys.length > 0 && county_index >= 0){
					county_text = (String)counties_keys[county_index];
				}
			}
		}
		
		choose_city_result.setText(province_text + city_text + county_text);
	}
	
	@SuppressLint("NewApi") 
	public void buildNavigationBar(){
		nav = (UINavigationView)findViewById(R.id.navigation);
		
		ImageButton back = (ImageButton)findViewById(R.id.nav_left_btn);
		RelativeLayout save = (RelativeLayout)findViewById(R.id.nav_right_btn);
		save.setVisibility(View.INVISIBLE);
		
		nav.setNavTitle(R.string.title_activity_choose_cities);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Falls back level by level. If counties[p][c] has entries, the code is the selected county's
	 * value. Otherwise, if cities[p] has entries, it is the selected city's value and the county
	 * name stays empty. Otherwise it is the province's own value. Wheel positions map to entries
	 * by key-set order, so that order must match how the wheels were filled.
	 */
	public String [] getCurrentChooseCityNumber(WheelView province_wheel, WheelView city_wheel, WheelView county_wheel){ 
		String city_no = "";
		String county_name = "";
		String province_name = "";
		String city_name = "";
		
		int province_index = province_wheel.getCurrentItem();
		int city_index = city_wheel.getCurrentItem();
		int county_index = county_wheel.getCurrentItem();
		
		boolean get_counties_err = counties[province_index][city_index].equals(null);
		if(!get_counties_err && counties[province_index][city_index].size() > 0){
			city_no = counties[province_index][city_index].values().toArray()[county_index].toString();
			province_name = provinces.keySet().toArray()[province_index].toString();
			city_name = cities[province_index].keySet().toArray()[city_index].toString();
			county_name = counties[province_index][city_index].keySet().toArray()[county_index].toString();
		}
		else{
			boolean get_cities_err = cities[province_index].equals(null);
			if(!get_cities_err && cities[province_index].size() > 0){
				city_no = cities[province_index].values().toArray()[city_index].toString();
				province_name = provinces.keySet().toArray()[province_index].toString();
				city_name = cities[province_index].keySet().toArray()[city_index].toString();
			}
			else{
				boolean get_province_err = provinces.equals(null);
				if(!get_province_err && provinces.size() > 0){
					city_no = provinces.values().toArray()[province_index].toString();
					province_name = provinces.keySet().toArray()[province_index].toString();
				}
				else{
					Log.i("zuoye","Error: system error . get city number error");
				}
			}
		}
		
		// The order code, province, city, county is fixed, and the next-step click handler reads
		// it by position.
		String [] ret = {city_no, province_name, city_name, county_name};
		return ret;
	}
	
	/**
	 * Builds the city wheel from the key set of cities[index] and selects the middle entry at
	 * count / 2, so 5 cities give position 2 and 4 give position 2. It then refreshes the county
	 * wheel for that middle city through the county field and updates the label.
	 */
	private void updateCities(WheelView city, Map [] cities, int index) {
		Log.i("zuoye","cicies = " + cities + ", index = " + index); 
		Object[] keys = cities[index].keySet().toArray();
		int count = keys.length;
		ArrayWheelAdapter<Object> adapter = 
			new ArrayWheelAdapter<Object>(this, keys);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		
		city_index = count / 2;
		current_city_index = city_index;
		city.setCurrentItem(city_index);
		updateCounties(this.county, counties, city_index);
		
		displayChooseCityResult(current_province_index, current_city_index, current_county_index);
	}

	/**
	 * Takes the county group from the province_index field, not from a parameter, so that field
	 * must already hold the province; index is the city position within the group.
	 */
	private void updateCounties(WheelView county, Map[][] counties, int index) {
		System.out.println("updateCounties======index=" + index);
		Map [] counties_group = counties[province_index];

		int count = counties_group.length;
		// clamp the index to the counties group of the current province
		if(index >= count){
			Log.e("updateCounties", "Error: get counties fail.too large index: " + index + " >  count: " + count );
			index = count - 1;
		}
		else if(index < 0){
			Log.e("updateCounties", "Error: get counties fail.to small index: " + index + " >  count: " + count );
			index = 0;
		}
		ArrayWheelAdapter<Object> adapter =
			new ArrayWheelAdapter<Object>(this, counties_group[index].keySet().toArray());
        adapter.setTextSize(18);
        county.setViewAdapter(adapter);
        
        
        // Selects the middle county, e.g. 7 counties give position 3.
        current_county_index = counties_group[index].size() / 2;
        county.setCurrentItem(current_county_index);
        
        displayChooseCityResult(current_province_index, current_city_index, current_county_index);
	}
	
	/**
	 * Reads names straight from provinces on each call, so its count and order follow the map's
	 * key set, the same order used to index cities and counties.
	 */
	private class ProvinceAdapter extends AbstractWheelTextAdapter {
		
        protected ProvinceAdapter(Context context) {
            super(context, R.layout.country_layout, 0);
            setItemTextResource(R.id.country_name);
        }
		
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

		@Override
		public int getItemsCount() {
			return provinces.size();
		}
        
        @Override
        public CharSequence getItemText(int index) {
        	Object []text_array = provinces.keySet().toArray();
        	
            return text_array[index].toString();
        }
    }
	
	/**
	 * Restores the profile's province, city and area names. The current indices are reset to -1
	 * first, so only levels that are found get set. The search goes down one level at a time: a
	 * city is searched only when its province matched, and a county only when its city matched. A
	 * missing profile leaves all names empty.
	 */
	public void setWheelCurrentItemSinceViewDidDisplay(){
		
		current_province_index = -1;
		current_city_index = -1;
		current_county_index = -1;
		
		String [] user_base_info = {"","",""};
		Preferences preferences = new Preferences(this);
		String uid = preferences.uid();
		UserInfo appuid = new UserInfo();
		Map<String, String > user_info_map = appuid.getUserInfo(this, uid, false);
		if(user_info_map != null){
			String province_name = "";
			String city_name = "";
			String area_name = "";
			if(user_info_map.containsKey("province")){
				province_name = user_info_map.get("province");
			}
			if(user_info_map.containsKey("city")){
				city_name = user_info_map.get("city");
			}
			if(user_info_map.containsKey("area")){
				area_name = user_info_map.get("area");
			}
			user_base_info[0] = province_name;
			user_base_info[1] = city_name;
			user_base_info[2] = area_name;
		}
		
		String province_name = user_base_info[0];
		String city_name = user_base_info[1];
		String area_name = user_base_info[2];
		
		Object[] provinces_array = provinces.keySet().toArray();
		current_province_index = StringUtils.findIndexInObjectArray(provinces_array, province_name);
		if(current_province_index >= 0){
			province.setCurrentItem(current_province_index);
			// updateCities recenters the city and county wheels and overwrites current_city_index
			// and current_county_index with the middle picks, so the saved city and county are
			// searched and applied after it.
			updateCities(city, cities, current_province_index);
			Object[] cities_array = cities[current_province_index].keySet().toArray();
			current_city_index = StringUtils.findIndexInObjectArray(cities_array, city_name);
			if(current_city_index >= 0){
				city.setCurrentItem(current_city_index);
				Object[] counties_array = counties[current_province_index][current_city_index].keySet().toArray();
				current_county_index = StringUtils.findIndexInObjectArray(counties_array, area_name);
				if(current_county_index >= 0){
					county.setCurrentItem(current_county_index);
				}
			}
		}
		
		// Only a profile whose three names all matched redraws the label here; otherwise the label
		// keeps what updateCities last showed.
		if(current_province_index != -1 && current_city_index != -1 && current_county_index != -1){
			displayChooseCityResult(current_province_index, current_city_index, current_county_index);
		}
	}
	
}
