/*
 * Plain holder for one selectable list entry: an icon resource id, a title and a checked flag,
 * each readable and writable through a pair of accessors.
 */
package com.garrono.models;

public class AsmrItem {
	//아이템 이름
	private String title;
	//체크상태
	private boolean bChecked=false;
    //아이템 아이콘 자원번호
	private int resID;

	/**
	 * The checked state always comes from the caller here, so the field's false default only holds
	 * for the declaration itself.
	 */
	public AsmrItem(int _resid, String _title,boolean checked) {
		this.resID = _resid;
		this.title = _title;
		this.bChecked = checked;
	}

	public void setResID(int nId)
	{
		this.resID = nId;
	}

	public int getResID()
	{
		return this.resID;
	}

	public void setTitle(String strTitle)
	{
		this.title = strTitle;
	}
	public String getTitle()
	{
		return this.title;
	}

	public void setChecked(boolean bCheck)
	{
		this.bChecked =bCheck;
	}

	public boolean getChecked()
	{
		return this.bChecked;
	}
}
