/*
 * Loads a JSON array of provinces from the app's assets and turns it into name-to-oNo maps at
 * three levels: provinces, their cities under key O, and those cities' counties under a nested O.
 * parseCityInfo fills the public fields provinces, cities and counties in one pass, indexed by
 * province position. getProvinces and getCitys build fresh maps from the same data and leave those
 * fields untouched. All of them go through readCityInfoFromAssets and give null or false when it
 * yields no array or an empty one.
 */
package com.landedor.xue.component;

import android.content.Context;
import android.util.Log;

import com.landedor.xue.utils.FileUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityInfo {
	private Context context;
	public Map<String, String> provinces; //省份的名称和oNo对应关系
	public Map[] cities; //所有省下面的城市
	public Map[][] counties; //所有市下面的县
	
	
	public CityInfo(Context context){
		this.context = context;
	}
	
	/*
	 * @return (JSONArray)省份信息
	 */
	public JSONArray readCityInfoFromAssets(String file){
		// Opening and closing file only proves that asset exists; the text parsed is that of the
		// asset city.json. Either failure returns null.
		try {
			//只用于检查文件是否存在
			context.getAssets().open(file).close();
			String jsonStr;
			try {
				jsonStr = FileUtils.openAssetFile(context, "city.json");
				JSONArray jsonArr = new JSONArray(jsonStr);
				return jsonArr;
			} catch (Exception e) {
				Log.e("zuoye", "Error: " + file + " read as input stream convert to string fail");
				e.printStackTrace();
			}
		} catch (IOException e) {
			Log.e("zuoye", "Error: " + file + " is not exists in application assets directory");
			e.printStackTrace();
		}
		return null;
	}
	
	/*
	 * @result 解析city信息
	 */
	public boolean parseCityInfo(String file){
		JSONObject jobj;
		// LinkedHashMap keeps the JSON order of provinces; a repeated name N overwrites the
		// earlier oNo, so the map can hold fewer entries than pNum.
		provinces = new LinkedHashMap<String, String>();
		
		JSONArray provinceCitys = readCityInfoFromAssets(file);
		if(null == provinceCitys){
			return false;
		}
		
		int pNum = provinceCitys.length(); //获取多少个省份
		if(pNum <= 0){
			return false;
		}
		cities = new Map[pNum];
		// Index i of cities and counties is the province's array position. cities[i] stays null
		// when O is absent or empty, and a JSONException leaves the rest of that province unfilled
		// while the loop goes on, so the method still returns true.
		counties = new Map[pNum][];
		for(int i=0; i < pNum; i++){
			try {
				jobj = provinceCitys.getJSONObject(i);
				provinces.put(jobj.getString("N"), jobj.getString("oNo"));
				Map<String, String> cityMap = new LinkedHashMap<String, String>();
				if(jobj.has("O")){
					JSONArray cityArr = jobj.getJSONArray("O");
					int cityNum = cityArr.length();
					counties[i] = new Map[cityNum];
					if(cityNum > 0){
						for(int k=0; k < cityNum; k++){
							JSONObject cityObj = cityArr.getJSONObject(k);
							cityMap.put(cityObj.getString("N"), cityObj.getString("oNo"));
							
							if(cityObj.has("O")){
								Map<String, String> countyMap = new LinkedHashMap<String, String>();
								JSONArray countyArr = cityObj.getJSONArray("O");
								int countyNum = countyArr.length();
								if(countyNum > 0){
									for(int j=0; j < countyNum; j++){
										JSONObject countyObj = countyArr.getJSONObject(j); 
										countyMap.put(countyObj.getString("N"), countyObj.getString("oNo"));
									}
								}
								counties[i][k] = countyMap;
							}else{
								// A city without O still gets an empty map: with three cities
								// where only the second lacks O, counties[i][1] is empty but not
								// null.
								counties[i][k] = new LinkedHashMap<String, String>();
							}
						}
						cities[i] = cityMap;
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	/*
	 * @return (Map<String,String>)返回所有的省份信息列表
	 */
	public Map getProvinces(String file){
		Map<String, String> areas = new HashMap<String, String>();
		
		JSONArray provinceCitys = readCityInfoFromAssets(file);
		if(null == provinceCitys){
			return null;
		}
		
		int proNum = provinceCitys.length(); //获取多少个省份
		if(proNum <= 0){
			return null;
		}
		for(int i=0; i < proNum; i++){
			try {
				JSONObject jobj = provinceCitys.getJSONObject(i);
				areas.put(jobj.getString("N"), jobj.getString("oNo"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return areas;
	}
	
	/*
	 * @return (Map<String, String>[])返回所有的城市信息
	 */
	public Map[] getCitys(String file){
		JSONArray provinceCitys = readCityInfoFromAssets(file);
		if(null == provinceCitys){
			return null;
		}
		
		int pNum = provinceCitys.length(); //获取多少个省份
		if(pNum <= 0){
			return null;
		}
		
		Map[] cityMaps = new HashMap[pNum];
		for(int i=0; i < pNum; i++){
			try {
				Map<String, String> cityMap = new HashMap<String, String>();
				JSONObject jobj = provinceCitys.getJSONObject(i);
				// getJSONArray throws when O is missing, which leaves cityMaps[i] null for that
				// province.
				JSONArray cityArr = jobj.getJSONArray("O");
				int cityNum = cityArr.length();
				if(cityNum > 0){
					for(int k=0; k < cityNum; k++){
						JSONObject cityObj = cityArr.getJSONObject(k);
						cityMap.put(cityObj.getString("N"), cityObj.getString("oNo"));
					}
				}
				cityMaps[i] = cityMap;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cityMaps;
	}
}
