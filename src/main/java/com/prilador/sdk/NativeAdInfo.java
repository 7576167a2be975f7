/*
 * A plain holder of one native ad's display fields. Four of them are fixed by the constructor, and
 * the others stay null, or 0, until their setters fill them.
 */
package com.prilador.sdk;

/**
 * 一条原生广告的展示数据，交给宿主自己绘制：图片、标题、文字、广告标识、图标和点击目标。
 * index 是它在 AdNative 中的位置，宿主展示和点击时传回 onDisplay / setOnClickListener。
 */
public class NativeAdInfo {
	private String image_url;
	private String title;
	private String logo;
	private String text;
	private String icon;
	private String lpg;
	private int act;
	private String image_url2;
	private String image_url3;
	/**
	 * Stays 0 until setIndex is called, so an info that was never given a position reads the same
	 * as the first one.
	 */
	private int index;

	/**
	 * Takes only the main picture, title, logo and text. The icon, lpg, act and second and third
	 * pictures must be set afterwards, or they stay null (act stays 0).
	 */
	public NativeAdInfo(String image_url, String title, String logo, String text) {
		this.image_url = image_url;
		this.title = title;
		this.logo = logo;
		this.text = text;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getTitle() {
		return title;
	}

	public String getLogo() {
		return logo;
	}

	public String getText() {
		return text;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLpg() {
		return lpg;
	}

	public void setLpg(String lpg) {
		this.lpg = lpg;
	}

	public int getAct() {
		return act;
	}

	public void setAct(int act) {
		this.act = act;
	}

	public String getImage_url2() {
		return image_url2;
	}

	public void setImage_url2(String image_url2) {
		this.image_url2 = image_url2;
	}

	public String getImage_url3() {
		return image_url3;
	}

	public void setImage_url3(String image_url3) {
		this.image_url3 = image_url3;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
