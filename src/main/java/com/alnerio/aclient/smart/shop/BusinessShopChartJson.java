/*
 * Turns a JSON array into BusinessShopChart items. Each array element is an object holding a
 * BusinessShopChart object. getBusinessShopChartJson wraps the text as the value of root so the
 * array can be read from an object. It then hands each inner object to readJsonObject.
 * readJsonObject copies the id, index, chart name and type, city code, order field and sequence,
 * and page number and size, all as strings.
 */
package com.alnerio.aclient.smart.shop;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessShopChartJson {

	public Vector<BusinessShopChart> getBusinessShopChartJson(String content)
			throws JSONException {
		Vector<BusinessShopChart> datas = new Vector<BusinessShopChart>();
		JSONObject tempJSONObject;
		BusinessShopChart businessShopChart;
		// The org.json parser accepts the unquoted root key.
		content = "{root:" + content + "}";
		JSONArray contentObject = new JSONObject(content).getJSONArray("root");
		for (int i = 0; i < contentObject.length(); i++) {
			// getJSONObject throws JSONException for an element lacking this member, which ends
			// parsing of the whole array.
			tempJSONObject = contentObject.getJSONObject(i).getJSONObject(
					"BusinessShopChart");
			if (tempJSONObject != null) {
				businessShopChart = new BusinessShopChart();
				readJsonObject(tempJSONObject, businessShopChart);
				datas.add(businessShopChart);
			}
		}
		return datas;
	}

	@SuppressWarnings("unchecked")
	public void readJsonObject(JSONObject jsonObject,
			BusinessShopChart businessShopChart) throws JSONException {
		String temp_key;
		for (Iterator<String> keys = jsonObject.keys(); keys.hasNext();) {
			String raw_key = keys.next();
			// Matching uses the trimmed key but reads the value with the untrimmed one, so "
			// chartName " still fills chartName.
			temp_key = raw_key.trim();
			if (("id").equals(temp_key)) {
				businessShopChart.setId(jsonObject.getString(raw_key));
			} else if (("index").equals(temp_key)) {
				businessShopChart.setIndex(jsonObject.getString(raw_key));
			} else if (("chartName").equals(temp_key)) {
				businessShopChart.setChartName(jsonObject.getString(raw_key));
			} else if (("chartType").equals(temp_key)) {
				businessShopChart.setChartType(jsonObject.getString(raw_key));
			} else if (("cityCode").equals(temp_key)) {
				businessShopChart.setCityCode(jsonObject.getString(raw_key));
			} else if (("orderField").equals(temp_key)) {
				businessShopChart.setOrderField(jsonObject.getString(raw_key));
			} else if (("orderSequence").equals(temp_key)) {
				businessShopChart.setOrderSequence(jsonObject
						.getString(raw_key));
			} else if (("pageNumber").equals(temp_key)) {
				businessShopChart.setPageNumber(jsonObject.getString(raw_key));
			} else if (("pageSize").equals(temp_key)) {
				businessShopChart.setPageSize(jsonObject.getString(raw_key));
			}
		}
	}

}
