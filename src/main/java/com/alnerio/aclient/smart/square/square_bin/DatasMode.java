/*
 * Holds one posted item: an author id, many short string fields stored just as they are set, a
 * User, picture URLs both as an array and as one string, three times as longs, a Result and a show
 * flag. Most fields have setters only. The readable ones are user, picture array, desc, gq, hits,
 * price, src, top time, title, parent type, dz, result and the flag. getAddress is a second getter
 * for dz, so the two always agree.
 */
package com.alnerio.aclient.smart.square.square_bin;

/**
 * 分类信息（一条发布的信息）
 */
public class DatasMode extends BaseBin {
	private String authorId;
	private String ca;
	private String cb;
	private String cc;
	private String cd;
	private String className;
	private User user;
	/**
	 * The picture array and the single picture string are set separately; nothing in this class
	 * keeps them in step.
	 */
	private String[] pUrls;
	private String pUrl;
	private String cq;
	/**
	 * createTime, expireTime and topTime are longs that stay 0 until set, so getTopTime gives 0
	 * for an item whose top time was never given.
	 */
	private long createTime;
	private String cx;
	private String desc;
	private String dj;
	private String djfw;
	private long expireTime;
	private String ea;
	private String gq;
	private String hits;
	private String hx1;
	private String hx2;
	private String hx3;
	private String hx4;
	private String ipv4;
	private String jc;
	private String jg;
	private String jgfw;
	private String jt;
	private String jzmj;
	private String jznd;
	private String lc1;
	private String lc2;
	private String lx;
	private String mjfw;
	private String pic;
	private String price;
	private String qy;
	private String sq;
	private String src;
	private String status;
	private String sy;
	private long topTime;
	private String title;
	private String type;
	private String parent_type;
	private String wy;
	/**
	 * dz is the one field behind both getDz and getAddress.
	 */
	private String dz;
	private String zjbh;
	private String zs;
	private String zx;
	private Result result;
	/**
	 * Starts true on every new item and changes only through setShow.
	 */
	private boolean show = true;// 未读标记

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public void setCa(String ca) {
		this.ca = ca;
	}

	public void setCb(String cb) {
		this.cb = cb;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public void setCd(String cd) {
		this.cd = cd;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Returns the stored array itself, so writing into it changes this item's pictures.
	 */
	public String[] getpUrls() {
		return pUrls;
	}

	/**
	 * Keeps the caller's array, not a copy; later changes to that array show up here.
	 */
	public void setpUrls(String[] pUrls) {
		this.pUrls = pUrls;
	}

	public void setpUrl(String pUrl) {
		this.pUrl = pUrl;
	}

	public void setCq(String cq) {
		this.cq = cq;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setCx(String cx) {
		this.cx = cx;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDj(String dj) {
		this.dj = dj;
	}

	public void setDjfw(String djfw) {
		this.djfw = djfw;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public void setEa(String ea) {
		this.ea = ea;
	}

	public String getGq() {
		return gq;
	}

	public void setGq(String gq) {
		this.gq = gq;
	}

	public String getHits() {
		return hits;
	}

	public void setHits(String hits) {
		this.hits = hits;
	}

	public void setHx1(String hx1) {
		this.hx1 = hx1;
	}

	public void setHx2(String hx2) {
		this.hx2 = hx2;
	}

	public void setHx3(String hx3) {
		this.hx3 = hx3;
	}

	public void setHx4(String hx4) {
		this.hx4 = hx4;
	}

	public void setIpv4(String ipv4) {
		this.ipv4 = ipv4;
	}

	public void setJc(String jc) {
		this.jc = jc;
	}

	public void setJg(String jg) {
		this.jg = jg;
	}

	public void setJgfw(String jgfw) {
		this.jgfw = jgfw;
	}

	public void setJt(String jt) {
		this.jt = jt;
	}

	public void setJzmj(String jzmj) {
		this.jzmj = jzmj;
	}

	public void setJznd(String jznd) {
		this.jznd = jznd;
	}

	public void setLc1(String lc1) {
		this.lc1 = lc1;
	}

	public void setLc2(String lc2) {
		this.lc2 = lc2;
	}

	public void setLx(String lx) {
		this.lx = lx;
	}

	public void setMjfw(String mjfw) {
		this.mjfw = mjfw;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setQy(String qy) {
		this.qy = qy;
	}

	public void setSq(String sq) {
		this.sq = sq;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSy(String sy) {
		this.sy = sy;
	}

	public long getTopTime() {
		return topTime;
	}

	public void setTopTime(long topTime) {
		this.topTime = topTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getParent_type() {
		return parent_type;
	}

	public void setParent_type(String parent_type) {
		this.parent_type = parent_type;
	}

	public void setWy(String wy) {
		this.wy = wy;
	}

	public String getDz() {
		return dz;
	}

	public void setDz(String dz) {
		this.dz = dz;
	}

	public void setZjbh(String zjbh) {
		this.zjbh = zjbh;
	}

	public void setZs(String zs) {
		this.zs = zs;
	}

	public void setZx(String zx) {
		this.zx = zx;
	}

	/**
	 * Null until setResult is called.
	 */
	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	/**
	 * Returns dz: after setDz("x"), both getAddress and getDz return "x".
	 */
	public String getAddress() {
		return dz;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
