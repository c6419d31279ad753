/*
 * Holds category data for the classified section as a process-wide singleton. readFileFromHttp
 * downloads a text listing and parses it into datasContainer, and getLocalSortDatas fills the icon
 * map and returns that list. The remaining getters read string arrays from the resources of the
 * most recently supplied Context. Adverts are parsed from XML by doSaxHttp through a
 * caller-supplied handler and then stored via setAdverts. destory_Data empties every collection so
 * the next read starts fresh.
 */
package com.alnerio.aclient.smart.ui.util;

import android.content.Context;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.square.square_bin.Advert;
import com.alnerio.aclient.smart.square.square_json.Adverts;
import com.alnerio.aclient.smart.square.square_json.BaseJson;
import com.alnerio.aclient.smart.ui.square.BaiXingData;
import com.alnerio.aclient.smart.util.HttpDownloader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 
 * 该类的主要功能为:从服务器上读取分类信息
 * 
 */
// 提供分类信息数据工具类
public class Square_Data {
	private Vector<BaiXingData> datasContainer = new Vector<BaiXingData>(); // 分类数据源
	private HashMap<String, Integer> sort_Zer_icons = new HashMap<String, Integer>();// 一级目录图标
	private HashMap<Integer, String[]> sort_One_Datas = new HashMap<Integer, String[]>();// 二级目录
	private int[] sort_key;
	private static Square_Data square_data;
	/**
	 * Static and replaced on every getInstance call, so resource lookups use whichever Context
	 * asked last.
	 */
	private static Context content_Activity;
	public static final String HOUSE_DATA = "fcxx";// 房产信息
	public static final String SHOPE_DATA = "wpjy";// 物品交易
	public static final String JOB_DATA = "qzzp";// 求职招聘
	public static final String LIVE_DATA = "shfw";// 生活服务
	private Vector<Advert> advert_Datas;

	private Square_Data() {
	}

	public static Square_Data getInstance(Context context) {
		if (square_data == null) {
			square_data = new Square_Data();
		}
		content_Activity = context;
		return square_data;
	}

	/*
	 * 功能：返回分类信息数组 参数：无 返回值：下拉列表数据
	 */
	public Vector<BaiXingData> getLocalSortDatas() {
		initSortIndex();
		return datasContainer;
	}

	/*
	 * 读文件 参数：打开一个文件输入流，用来读取数据文件的数据
	 */
	private void readSortInf(InputStream in) {
		String str = "";
		BufferedReader bf = new BufferedReader(new InputStreamReader(in));
		int i = 0;
		BaiXingData tempBaiXingData = null;
		try {
			while ((str = bf.readLine()) != null) {
				// A header line has the form name:key and creates a new item. For example,
				// "A:fcxx" gives selfName A and selfKey fcxx, and because fcxx is one of the four
				// constants the item goes to index 0. Of those four, the one read last therefore
				// ends up first, while other keys are appended in file order.
				if (i == 0 && str != null) {
					String[] tempStr = str.split(":");
					if (tempStr != null && tempStr.length > 1) {
						tempBaiXingData = new BaiXingData();
						tempBaiXingData.setSelfName(tempStr[0]);
						tempBaiXingData.setSelfKey(tempStr[1]);
						if (tempStr[1].equals(HOUSE_DATA))
							datasContainer.add(0, tempBaiXingData);
						else if (tempStr[1].equals(JOB_DATA))
							datasContainer.add(0, tempBaiXingData);
						else if (tempStr[1].equals(LIVE_DATA))
							datasContainer.add(0, tempBaiXingData);
						else if (tempStr[1].equals(SHOPE_DATA))
							datasContainer.add(0, tempBaiXingData);
						else
							datasContainer.add(tempBaiXingData);
					}
				} else if (!"".equals(str.trim())) {
					// Each following non-blank line of the form label:code is stored with
					// setValue(code, label); lines without a colon are skipped.
					String[] tempStr = str.split(":");
					if (tempStr != null && tempStr.length > 1)
						tempBaiXingData.setValue(tempStr[1], tempStr[0]);
				} else if ("".equals(str.trim()) || str.trim().length() < 2) {
					// A blank line sets i to -1, which the increment below turns into 0, so the
					// next line starts a new item.
					i = -1;
				}
				i++;
			}
			if (bf != null)
				bf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 功能：从网络读取文件 参数：
	 */
	public void readFileFromHttp(String Url) throws IOException {
		// Parsed items are added to the existing list, so reading twice without destory_Data
		// duplicates every category.
		if (datasContainer != null) {
			HttpDownloader httpDownloader = new HttpDownloader();
			InputStream in = httpDownloader.getInputStreamFromURL(Url);
			if (in != null) {
				readSortInf(in);
				in.close();
			}
		}
	}

	public int[] getSort_key() {
		return sort_key;
	}

	public HashMap<String, Integer> getSort_Zer_icons() {
		return sort_Zer_icons;
	}

	private void initSortIndex() {
		// Later calls put the same fixed values again, leaving the map unchanged.
		sort_Zer_icons.put("wpjy", R.drawable.life_sort_good);
		sort_Zer_icons.put("qzzp", R.drawable.life_sort_job);
		sort_Zer_icons.put("shfw", R.drawable.life_sort_server);
		sort_Zer_icons.put("fcxx", R.drawable.life_sort_house);
		sort_Zer_icons.put("pwzq", R.drawable.life_sort_pet);
		sort_Zer_icons.put("jypx", R.drawable.life_ediuo);
		sort_Zer_icons.put("zhjy", R.drawable.life_make_friend);
		sort_Zer_icons.put("clmm", R.drawable.life_car);
		sort_Zer_icons.put("swsq", R.drawable.life_ticket);
	}

	/**
	 * 获取子类型的信息
	 * 
	 * @param position
	 * @return
	 */
	public String[] getChildData(int position) {
		String[] tempDate;
		// Each position's string array is looked up once via the resource id in sort_key[position]
		// and then served from sort_One_Datas.
		if (sort_One_Datas.containsKey(position)) {
			tempDate = sort_One_Datas.get(position);
		} else {
			tempDate = content_Activity.getResources().getStringArray(sort_key[position]);
			sort_One_Datas.put(position, tempDate);
		}
		return tempDate;
	}

	/**
	 * 获取价格信息
	 * 
	 * @param rootType
	 * @param type
	 * @return
	 */
	public String[] getPrice(final String rootType, final String type) {
		String[] price = null;
		// House sale or wanted-to-buy types get the sale price list and rental types the rent
		// list, any job type gets the salary list, and everything else gets null.
		if (HOUSE_DATA.equals(rootType)) {
			if ("fcxx_csf".equals(type) || "fcxx_qgf".equals(type)) {// 房屋出售
				price = content_Activity.getResources().getStringArray(R.array.square_sell_price_name);// 出售的价格
			} else if ("fcxx_czf".equals(type) || "fcxx_qzf".equals(type)|| "fcxx_czf".equals(type) || "fcxx_qzf".equals(type)) {// 短期出租
				price = content_Activity.getResources().getStringArray(R.array.square_rent_short_price_name);// 出租的价格
			}
		} else if (JOB_DATA.equals(rootType)) // 招聘的工资
			price = content_Activity.getResources().getStringArray(R.array.square_job_price_name);
		return price;
	}

	public String[] getPlace() {
		return content_Activity.getResources().getStringArray(R.array.square_ea);// 位置信息
	}

	public String[] getHouse() {
		return content_Activity.getResources().getStringArray(R.array.square_house_type);// 房屋类型
	}

	public String[] getRange() {
		return content_Activity.getResources().getStringArray(R.array.square_range_name);// 范围信息
	}

	/**
	 * 获取服务器上的信息
	 * 
	 * @throws IOException
	 * @throws Exception
	 * @throws FactoryConfigurationError
	 * 
	 */
	public void doSaxHttp(final String url, final Adverts handler) throws FactoryConfigurationError, IOException,
			Exception {
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();// 1
		SAXParser saxParser = saxParserFactory.newSAXParser();// 2
		XMLReader xr = saxParser.getXMLReader();// 3
		// 不解析外部实体
		xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		xr.setContentHandler(handler.getDefaultHandler());
		xr.setErrorHandler(handler.getDefaultHandler());
		xr.parse(new InputSource(BaseJson.getUrlInputStream(url)));
	}

	public Vector<Advert> getAdverts() {
		return advert_Datas;
	}

	public void setAdverts(final Vector<Advert> advert_Datas) {
		this.advert_Datas = advert_Datas;
	}

	public Advert getAdvert(int index) {
		Advert advert = null;
		// With no advert list this returns null; with a list, an index outside it makes Vector.get
		// throw ArrayIndexOutOfBoundsException.
		if (advert_Datas != null)
			advert = advert_Datas.get(index);
		return advert;
	}

	public void destory_Data() {
		if (datasContainer != null) {
			datasContainer.clear();
		}
		if (sort_Zer_icons != null) {
			sort_Zer_icons.clear();
		}
		if (sort_One_Datas != null) {
			sort_One_Datas.clear();
		}
		if (advert_Datas != null) {
			advert_Datas.clear();
		}
	}
}
