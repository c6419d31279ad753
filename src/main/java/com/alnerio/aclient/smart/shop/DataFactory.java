/*
 * Holds shop data shared across screens in one lazily created instance, obtained through
 * getInstance: navigation icons, categories, areas, second-level categories, ranking charts keyed
 * by string, the shop being viewed and the browse history. The browse history is also kept as a
 * JSON array string in a SharedPreferences file whose name ends with ShopMgr.citycode.
 * getBrowse_history(Activity) and saveHistoryData load it on demand, and saveHistoryData rewrites
 * the whole stored array after each change. clearData drops every in-memory field, including the
 * cached preferences, so the next history access looks them up again.
 */
package com.alnerio.aclient.smart.shop;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;

/**数据工厂
 */
public class DataFactory {
	
	private Vector<String> fllower_sortDatas; // 关注排行榜
	private Vector<BusinessNavigate> main_icon_data; // 主界面的视图通道
	private Vector<BusinessShopCategory> shopCategory_Datas;// 存放 前导航商户分类信息
	private Vector<String> areans; // 存放地区信息
	/**
	 * Created with the object, but clearData sets it to null and only setCategory2Datas gives it a
	 * value again.
	 */
	private Map<String,Vector<String>> category2Datas = new HashMap<String, Vector<String>>(); // 保存二级分类信息
	/**
	 * Ranking chart lists keyed by a string the caller chooses; setBusinessShopCharts recreates
	 * the map if clearData has set it to null.
	 */
	private Map<String,Vector<BusinessShopChart>> businessShopCharts = new HashMap<String, Vector<BusinessShopChart>>();
	private BusinessShopInfo inf_BusinessShopInfo;
	
	private static final String history_key = "businessShopDataKey"; //历史浏览的数据保存的key值
	/**
	 * Looked up from the Activity on the first history read or write and reused afterwards, so a
	 * later change of ShopMgr.citycode only takes effect after clearData or setSharedPreferences.
	 */
	private SharedPreferences sharedPreferences; //商户数据保存支持库
	private static DataFactory dataFactory; //工厂单例
	private Vector<BusinessShopInfo> browse_history; //商户历史浏览的数据保存
	
	private DataFactory(){
		
	}
	/**
	 * Each collection is emptied before it is dropped, so any other holder of the same Vector or
	 * Map instance sees it emptied too.
	 */
	public void clearData(){
		if(null != browse_history){
			browse_history.clear();
			browse_history = null;
		}
		if(null != category2Datas){
			category2Datas.clear();
			category2Datas = null;
		}
		if(null != areans){
			areans.clear();
			areans = null;
		}
		if(null != shopCategory_Datas){
			shopCategory_Datas.clear();
			shopCategory_Datas = null;
		}
		if(null != main_icon_data){
			main_icon_data.clear();
			main_icon_data = null;
		}
		if(null != fllower_sortDatas){
			fllower_sortDatas.clear();
			fllower_sortDatas = null;
		}
		if(null != businessShopCharts){
			businessShopCharts.clear();
			businessShopCharts = null;
		}
		inf_BusinessShopInfo = null;
		sharedPreferences = null;
	}
	
	/**
	 * Stores the list under key and replaces any list already there; a null list is stored as
	 * given.
	 */
	public void setBusinessShopCharts(String key,Vector<BusinessShopChart> businessShopCharts_){
		if(null == businessShopCharts){
			businessShopCharts = new HashMap<String, Vector<BusinessShopChart>>();
		}
		if(!businessShopCharts.containsKey(key)){
			businessShopCharts.put(key, businessShopCharts_);
		}else{
			businessShopCharts.remove(key);
			businessShopCharts.put(key, businessShopCharts_);
		}
	}	
	public Vector<BusinessShopChart> getBusinessShopChartDatas(String key){
		// Returns null when the map has been cleared or has no entry for key.
		return null != businessShopCharts?(businessShopCharts.containsKey(key)?businessShopCharts.get(key):null):null;
	}
	public void setFllowerDatas(Vector<String> fllower_sortDatas){
		this.fllower_sortDatas = fllower_sortDatas;
	}
	public Vector<String> getFllowerDatas(){
		return fllower_sortDatas;
	}
	public void setMainIconData(Vector<BusinessNavigate> main_icon_data){
		this.main_icon_data = main_icon_data;
	}
	public Vector<BusinessNavigate> getMainIconData(){
		return main_icon_data;
	}
	
	public Vector<BusinessShopCategory> getShopCategory_Datas() {
		return shopCategory_Datas;
	}
	public void setShopCategory_Datas(
			Vector<BusinessShopCategory> setShopCategory_Datas) {
		this.shopCategory_Datas = setShopCategory_Datas;
	}
	public Vector<String> getAreans() {
		return areans;
	}
	public void setAreans(Vector<String> areans) {
		this.areans = areans;
	}
	
	public Map<String, Vector<String>> getCategory2Datas() {
		return category2Datas;
	}
	
	public void setCategory2Datas(Map<String, Vector<String>> category2Datas) {
		this.category2Datas = category2Datas;
	}
	
	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}
	public void setSharedPreferences(SharedPreferences sharedPreferences) {
		this.sharedPreferences = sharedPreferences;
	}
	public static DataFactory getDataFactory() {
		return dataFactory;
	}
	public static void setDataFactory(DataFactory dataFactory) {
		DataFactory.dataFactory = dataFactory;
	}
	
	/**不读取本地数据，可使用getBrowse_history(Activity activity)代替
	 * @return
	 */
	public Vector<BusinessShopInfo> getBrowse_history() {
		return browse_history;
	}
	public static String getHistoryKey(){
		return history_key;
	}
	/**
	 * Returns the in-memory history. If there is none, it reads and parses the stored copy, which
	 * also fills browse_history, and returns null if nothing usable is stored.
	 */
	public Vector<BusinessShopInfo> getBrowse_history(Activity activity) {
		
		if(browse_history == null)
			return getHoistory(activity);
		return browse_history;
	}

	public void setBrowse_history(Vector<BusinessShopInfo> browse_history) {
		this.browse_history = browse_history;
	}
	/**
	 * Creates the instance on the first call; setDataFactory can also replace it or set it to
	 * null.
	 */
	public static DataFactory getInstance(){
		if(dataFactory == null){
			dataFactory = new DataFactory();
		}
		return dataFactory;
	}
	
	/**清除保存的数据
	 * @param activity
	 */
	public void clearHistoryData(final Activity activity){
		new Thread(){
			public void run() {
				saveHistoryData2Local(activity, "");
			};
		}.start();
	}
	/**获取浏览历史数据
	 * @param activity
	 * @return
	 */
	private Vector<BusinessShopInfo> getHoistory(Activity activity){
		String content = getHistoryFromStr(activity); 
		// Stored text of ten characters or fewer counts as no history. A JSON parse error is
		// printed and also gives null, and browse_history stays unchanged.
		if(content != null && content.length() >10){
			BusinessShopInfoJson tempBusinessShopInfoJson = new BusinessShopInfoJson();
			try {
				browse_history = tempBusinessShopInfoJson.geBusinessShopInfo(content);
				return browse_history;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**保存商户数据
	 * @param activity
	 * @param businessShopInfo 商户数据
	 */
	public void saveHistoryData(Activity activity,BusinessShopInfo businessShopInfo){
		// Any stored history is loaded first, so the new entry is added to it rather than
		// replacing it on disk.
		if(browse_history == null)
			getHoistory(activity);
		if(businessShopInfo == null)
			return;
		if(browse_history == null)
			browse_history = new Vector<BusinessShopInfo>();
		//判断是否重复保存了数据
		int index = isContainObject(businessShopInfo);
		if(index != -1)
			browse_history.remove(index);
		
		// Only the oldest entry is dropped, and only when more than 20 remain, so the list settles
		// at 21 entries: at 21 one is removed, giving 20, and then the add makes 21 again.
		if(browse_history.size() > 20)
			browse_history.remove(0);
		browse_history.add(businessShopInfo);
		
		// The list always holds at least the new entry here. This matters because the serializer
		// reads element 0 without checking.
		if(browse_history != null && browse_history.size() > 0){
			saveHistoryData2Local(activity, browse_history);
		}
	}
	/**保存数据到本地
	 * @param activity
	 * @param browse_history
	 */
	private void saveHistoryData2Local(Activity activity,Vector<BusinessShopInfo> browse_history){
		// Requires a non-empty list. The toJson output of each entry is joined with commas inside
		// brackets, so two shops give [a,b].
		int size = browse_history.size();
		StringBuffer buf = new StringBuffer("[");
		buf.append(browse_history.get(0).toJson());
		for (int i = 1; i < size; i++) {
			buf.append(",");
			buf.append(browse_history.get(i).toJson());
		}
		buf.append("]");
		saveHistoryData2Local(activity, buf.toString());
	}
	
	/**判断该商户信息是否已经存在
	 * @param businessShopInfo
	 * @return 如果存在，则返回存在的地方
	 */
	private int isContainObject(BusinessShopInfo businessShopInfo){
		String key;
		int size = browse_history.size();
		for (int i = 0; i < size; i++) {
			key = browse_history.get(i).getId();
			// Entries with a null id never match. The first entry whose id equals the new shop's
			// id gives the returned index.
			if(key != null && key.equals(businessShopInfo.getId()))
				return i;
		}
		return -1;
	}
	/**获取保存后的json格式
	 * @param activity
	 * @return
	 */
	private String getHistoryFromStr(Activity activity){
		if(sharedPreferences == null)
			sharedPreferences = activity.getSharedPreferences("BUSINESSSHOPDAtA"+ShopMgr.citycode, 0);
		return sharedPreferences.getString(history_key, null);
	}
	/**保存数据
	 * @param activity
	 * @param value
	 */
	private void saveHistoryData2Local(Activity activity,String value){
		if(sharedPreferences == null)
			sharedPreferences = activity.getSharedPreferences("BUSINESSSHOPDAtA"+ShopMgr.citycode, 0);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString(history_key, value);
		// commit writes the value before returning.
		edit.commit();
	}
	
	public BusinessShopInfo getBusinessShopInfo() {
		return inf_BusinessShopInfo;
	}
	public void setInf_BusinessShopInfo(BusinessShopInfo inf_BusinessShopInfo) {
		this.inf_BusinessShopInfo = inf_BusinessShopInfo;
	}
}
