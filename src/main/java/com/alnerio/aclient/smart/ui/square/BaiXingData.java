/*
 * Holds one named, keyed entry with an ordered list of key/value Sort_Element pairs; SortAdapter
 * shows the name and looks up an icon by the key, and destoryData clears all three.
 */
package com.alnerio.aclient.smart.ui.square;

import java.util.Vector;

public class BaiXingData {

	/**
	 * 说明：广场的存的数据结构
	 * */
	private String key;//key
	private String name;//名字
	private Vector<Sort_Element> datas=new Vector<Sort_Element>();//值


	public String getSelfName() {
		return name;
	}
	
	public void setSelfName(String key_Temp) {
		name=key_Temp;
	}

	
	/**
	 * Appends rather than replaces, so two calls with the same key leave two pairs.
	 */
	public void setValue(String key_Temp,String values_Temp){
		datas.add(new Sort_Element(key_Temp, values_Temp));
	}
	
	public  Vector<Sort_Element>  getDatas(){
		return datas;
	}

	public String getSelfKey() {
		return key;
	}
	
	public void setSelfKey(String key_temp) {
		key=key_temp;
	}
	
	public  void destoryData(){
		name=null;
		key=null;
		if(datas!=null)
		{
			datas.removeAllElements();
		}
	}
	
}
