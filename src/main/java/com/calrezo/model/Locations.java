/*
 * Parses a JSON array of provinces into Locations objects, each holding a province name and its
 * list of city names.
 */
package com.calrezo.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址列表Model
 */
public class Locations {
	private String province;
	private ArrayList<String> cities;

	/**
	 * 解析地址列表
	 * 
	 * @param data
	 *            地址列表信息， JSON数据
	 * @return
	 */
	public static ArrayList<Locations> parseData(JSONArray data) {
		try {
			ArrayList<Locations> locationList = new ArrayList<Locations>();
			for (int i = 0; i < data.length(); i++) {
				Locations location = new Locations();
				JSONObject item = data.getJSONObject(i);
				location.setProvince(item.getString("province"));
				// cities is read as text, not as a JSONArray, and is split by hand below.
				String citiesStr = item.getString("cities");
				// Removing brackets and quotes turns ["A","B"] into A,B, which the split gives
				// back as A and B. An empty [] leaves "", and split then gives one empty city.
				citiesStr = citiesStr.replace("[", "").replace("]", "").replace("\"", "");
				String[] cities = citiesStr.split(",");
				ArrayList<String> citielist = new ArrayList<String>();
				for (int j = 0; j < cities.length; j++) {
					citielist.add(cities[j]);
				}
				location.setCities(citielist);
				locationList.add(location);
			}
			return locationList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only on a JSONException, so callers get null, not a partial list.
		return null;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public ArrayList<String> getCities() {
		return cities;
	}

	public void setCities(ArrayList<String> cities) {
		this.cities = cities;
	}

	@Override
	public String toString() {
		return "Locations [province=" + province + ", cities=" + cities + "]";
	}

}
