/*
 * Holds one medicine record as mutable fields, filled key by key by ModeItemInfJson.readJsonObject
 * and read back through plain getters. Every field is a String except id, so prices and codes keep
 * whatever text the JSON gave and are never parsed or checked here. Fields stay null, or 0 for id,
 * until their setter runs, and setting one field never touches another.
 */
package com.alnerio.aclient.smart.medicine;

public class ModeItemInf {

	/**
	 * Filled from the JSON key "tid"; like every String field here it is null when the record has
	 * no such key.
	 */
	private String	 tid;
	private String tymbm;      //通用名码
	private String zwtym;     //中文通用名
	private String ywtym;     //英文通用名
	private String zflb_desc;    //药物分类
	private String bzjx_desc;  //标准剂型
	private String cpmbm;    //产品名编码
	private String cpm;    //产品名
	private String spm;    //商品名
	private String jx_desc;         //剂型
	private String gg;        //规格
	private String bzcz_desc;     //包装材质
	/**
	 * zhb, cfy_desc, jy_desc, smlbh and zbsbbh carry no label; each is copied unchanged from the
	 * JSON key with the same name.
	 */
	private String zhb;
	private String dw;         //单位
	private String cfy_desc;
	private String jy_desc;
	/**
	 * The three price fields are stored as text, so any sorting or arithmetic on them must parse
	 * the string first; an absent key leaves null, not zero.
	 */
	private String zglsj;       //最高零售价
	private String zbj;          //中标价
	private String zblsj;          //中标零售价
	private String yppzwh;            //药品批准文号
	private String gys_desc;      //供货商
	private String scs_desc;      //生产商
	private String scs;      //生产商编码
	private String xdzffw;      //限定支付范围
	private String smlbh;
	private String zbsbbh;
	
	/**
	 * fullPin and firstPin are copied from the keys "fullPin" and "firstPin", matched with that
	 * exact case; nothing here derives them from the Chinese name.
	 */
	private String fullPin;
	private String firstPin;
	/**
	 * The only numeric field; it is read with getInt, so a record without "id" leaves it at 0.
	 */
	private int		id;
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public String getTymbm() {
		return tymbm;
	}
	public void setTymbm(String tymbm) {
		this.tymbm = tymbm;
	}
	public String getZwtym() {
		return zwtym;
	}
	public void setZwtym(String zwtym) {
		this.zwtym = zwtym;
	}
	public String getYwtym() {
		return ywtym;
	}
	public void setYwtym(String ywtym) {
		this.ywtym = ywtym;
	}
	public String getZflb_desc() {
		return zflb_desc;
	}
	public void setZflb_desc(String zflb_desc) {
		this.zflb_desc = zflb_desc;
	}
	public String getBzjx_desc() {
		return bzjx_desc;
	}
	public void setBzjx_desc(String bzjx_desc) {
		this.bzjx_desc = bzjx_desc;
	}
	public String getCpmbm() {
		return cpmbm;
	}
	public void setCpmbm(String cpmbm) {
		this.cpmbm = cpmbm;
	}
	public String getCpm() {
		return cpm;
	}
	public void setCpm(String cpm) {
		this.cpm = cpm;
	}
	public String getSpm() {
		return spm;
	}
	public void setSpm(String spm) {
		this.spm = spm;
	}
	public String getJx_desc() {
		return jx_desc;
	}
	public void setJx_desc(String jx_desc) {
		this.jx_desc = jx_desc;
	}
	public String getGg() {
		return gg;
	}
	public void setGg(String gg) {
		this.gg = gg;
	}
	public String getBzcz_desc() {
		return bzcz_desc;
	}
	public void setBzcz_desc(String bzcz_desc) {
		this.bzcz_desc = bzcz_desc;
	}
	public String getZhb() {
		return zhb;
	}
	public void setZhb(String zhb) {
		this.zhb = zhb;
	}
	public String getDw() {
		return dw;
	}
	public void setDw(String dw) {
		this.dw = dw;
	}
	public String getCfy_desc() {
		return cfy_desc;
	}
	public void setCfy_desc(String cfy_desc) {
		this.cfy_desc = cfy_desc;
	}
	public String getJy_desc() {
		return jy_desc;
	}
	public void setJy_desc(String jy_desc) {
		this.jy_desc = jy_desc;
	}
	public String getZglsj() {
		return zglsj;
	}
	public void setZglsj(String zglsj) {
		this.zglsj = zglsj;
	}
	public String getZblsj() {
		return zblsj;
	}
	public void setZblsj(String zblsj) {
		this.zblsj = zblsj;
	}
	public String getZbj() {
		return zbj;
	}
	public void setZbj(String zbj) {
		this.zbj = zbj;
	}
	public String getYppzwh() {
		return yppzwh;
	}
	public void setYppzwh(String yppzwh) {
		this.yppzwh = yppzwh;
	}
	public String getGys_desc() {
		return gys_desc;
	}
	public void setGys_desc(String gys_desc) {
		this.gys_desc = gys_desc;
	}
	public String getScs_desc() {
		return scs_desc;
	}
	public void setScs_desc(String scs_desc) {
		this.scs_desc = scs_desc;
	}
	public String getSmlbh() {
		return smlbh;
	}
	public void setSmlbh(String smlbh) {
		this.smlbh = smlbh;
	}
	public String getScs() {
		return scs;
	}
	public void setScs(String scs) {
		this.scs = scs;
	}
	public String getXdzffw() {
		return xdzffw;
	}
	public void setXdzffw(String xdzffw) {
		this.xdzffw = xdzffw;
	}
	public String getZbsbbh() {
		return zbsbbh;
	}
	public void setZbsbbh(String zbsbbh) {
		this.zbsbbh = zbsbbh;
	}
	  /**
	   * Returns null unless the JSON record carried a "fullPin" key or the setter was called.
	   */
	  public String getFullPin() {
			return fullPin;
		}

		public void setFullPin(String fullPin) {
			this.fullPin = fullPin;
		}

		public String getFirstPin() {
			return firstPin;
		}

		public void setFirstPin(String firstPin) {
			this.firstPin = firstPin;
		}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
