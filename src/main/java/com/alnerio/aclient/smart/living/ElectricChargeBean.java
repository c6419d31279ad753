/*
 * Holds one electricity account record on top of LivingAccount's account fields. It adds string
 * fields and a list of ElectricChild rows, and each row carries four strings of its own.
 * HttpLivingUtil.getElectricChargeBeanbyHttp fills only the inherited account fields plus dwmc and
 * qfje. The other fields stay null unless set elsewhere.
 */
package com.alnerio.aclient.smart.living;

import java.util.List;

/**
 * <p>
 * Description: 包含缴费记录信息 如某电力公司
 * </p>
 */
public class ElectricChargeBean extends LivingAccount
{
	private String lastdate; // 抄表日期
	/**
	 * Set by HttpLivingUtil from the reply's "charge" value.
	 */
	private String qfje;
	private String dwdm;
	/**
	 * Set by HttpLivingUtil from the reply's "chargeOwner" value.
	 */
	private String dwmc;
	private String fdf;
	private String zckye;
	private String zdysje;
	private String dfqfcs;
	/**
	 * Null until seteChildlist is called. ElectricChild is a non-static inner class, so each row
	 * must be created through an existing bean, as in bean.new ElectricChild().
	 */
	private List<ElectricChild> eChildlist;

	public String getLastdate()
	{
		return lastdate;
	}

	public void setLastdate(String lastdate)
	{
		this.lastdate = lastdate;
	}

	public String getQfje()
	{
		return qfje;
	}

	public void setQfje(String qfje)
	{
		this.qfje = qfje;
	}

	public String getDwdm()
	{
		return dwdm;
	}

	public void setDwdm(String dwdm)
	{
		this.dwdm = dwdm;
	}

	public String getDwmc()
	{
		return dwmc;
	}

	public void setDwmc(String dwmc)
	{
		this.dwmc = dwmc;
	}

	public String getFdf()
	{
		return fdf;
	}

	public void setFdf(String fdf)
	{
		this.fdf = fdf;
	}

	public String getZckye()
	{
		return zckye;
	}

	public void setZckye(String zckye)
	{
		this.zckye = zckye;
	}

	public String getZdysje()
	{
		return zdysje;
	}

	public void setZdysje(String zdysje)
	{
		this.zdysje = zdysje;
	}

	public String getDfqfcs()
	{
		return dfqfcs;
	}

	public void setDfqfcs(String dfqfcs)
	{
		this.dfqfcs = dfqfcs;
	}

	public List<ElectricChild> geteChildlist()
	{
		return eChildlist;
	}

	public void seteChildlist(List<ElectricChild> eChildlist)
	{
		this.eChildlist = eChildlist;
	}

	/**
	 * 记录具体的欠费金额和月份
	 * 
	 */
	public class ElectricChild
	{
		private String dfny;
		private String je1;
		private String ysbs;
		private String znj1;

		public String getYsbs()
		{
			return ysbs;
		}

		public void setYsbs(String ysbs)
		{
			this.ysbs = ysbs;
		}

		public String getDfny()
		{
			return dfny;
		}

		public void setDfny(String dfny)
		{
			this.dfny = dfny;
		}

		public String getJe1()
		{
			return je1;
		}

		public void setJe1(String je1)
		{
			this.je1 = je1;
		}

		public String getZnj1()
		{
			return znj1;
		}

		public void setZnj1(String znj1)
		{
			this.znj1 = znj1;
		}
	}

	/**
	 * Only delegates to LivingAccount's constructor, so every field here starts as null.
	 */
	public ElectricChargeBean()
	{
		super();
	}

}
