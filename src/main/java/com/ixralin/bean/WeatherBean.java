/*
 * Serializable weather record for one location, as returned by the cloud client's weather query.
 * It only stores values, each field with a plain getter and setter. Readings are ints and
 * descriptions and levels are strings.
 */
package com.ixralin.bean;

import java.io.Serializable;

/**
 * 天气信息
 */
public class WeatherBean implements Serializable{

	/**
	 * Fixed, so serialized copies stay compatible across compatible edits.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * For their one city query, the tests expect getT() to return 26 and getWeather() to return
	 * Sunny. As an int, this field holds whole numbers only.
	 */
	private int t;
	private int h;
	private String weather;
	private String wp;
	private String wd;
	private int dt;
	private int nt;
	/**
	 * Warning type and level are free text and are not checked against any list.
	 */
	private String warnType;
	private String warnLevel;
	private String weatherD;
	private String weatherN;
	/**
	 * An int rather than a boolean, so callers compare it with a number.
	 */
	private int isDay;
	/**
	 * The particulate and gas readings are ints, so they hold whole numbers only. A value of 0 is
	 * both a real reading and what a field never set holds.
	 */
	private int pm25;
	private int pm10;
	private int co;
	private int co2;
	private int o3;
	private int no2;
	private String lunar;
	/**
	 * Each ...Lv string pairs with the ...Desc string of the same prefix. Both are text, so levels
	 * are neither ordered nor compared here.
	 */
	private String dressLv;
	private String dressDesc;
	private String sportLv;
	private String sportDesc;
	private String uvLv;
	private String uvDesc;
	private String coldLv;
	private String coldDesc;
	/**
	 * The location is stored as text, with the field names as they stand; in the tests, city comes
	 * back equal to the city argument of the query.
	 */
	private String privce;
	private String city;
	private String district;
	/**
	 * Kept as text, not parsed into a time.
	 */
	private String ts;
	public int getT() {
		return t;
	}
	public void setT(int t) {
		this.t = t;
	}
	public int getH() {
		return h;
	}
	public void setH(int h) {
		this.h = h;
	}
	public String getWeather() {
		return weather;
	}
	public void setWeather(String weather) {
		this.weather = weather;
	}
	public String getWp() {
		return wp;
	}
	public void setWp(String wp) {
		this.wp = wp;
	}
	public String getWd() {
		return wd;
	}
	public void setWd(String wd) {
		this.wd = wd;
	}
	public int getDt() {
		return dt;
	}
	public void setDt(int dt) {
		this.dt = dt;
	}
	public int getNt() {
		return nt;
	}
	public void setNt(int nt) {
		this.nt = nt;
	}
	public String getWarnType() {
		return warnType;
	}
	public void setWarnType(String warnType) {
		this.warnType = warnType;
	}
	public String getWarnLevel() {
		return warnLevel;
	}
	public void setWarnLevel(String warnLevel) {
		this.warnLevel = warnLevel;
	}
	public String getWeatherD() {
		return weatherD;
	}
	public void setWeatherD(String weatherD) {
		this.weatherD = weatherD;
	}
	public String getWeatherN() {
		return weatherN;
	}
	public void setWeatherN(String weatherN) {
		this.weatherN = weatherN;
	}
	public int getIsDay() {
		return isDay;
	}
	public void setIsDay(int isDay) {
		this.isDay = isDay;
	}
	public int getPm25() {
		return pm25;
	}
	public void setPm25(int pm25) {
		this.pm25 = pm25;
	}
	public int getPm10() {
		return pm10;
	}
	public void setPm10(int pm10) {
		this.pm10 = pm10;
	}
	public int getCo() {
		return co;
	}
	public void setCo(int co) {
		this.co = co;
	}
	public int getCo2() {
		return co2;
	}
	public void setCo2(int co2) {
		this.co2 = co2;
	}
	public int getO3() {
		return o3;
	}
	public void setO3(int o3) {
		this.o3 = o3;
	}
	public int getNo2() {
		return no2;
	}
	public void setNo2(int no2) {
		this.no2 = no2;
	}
	public String getLunar() {
		return lunar;
	}
	public void setLunar(String lunar) {
		this.lunar = lunar;
	}
	public String getDressLv() {
		return dressLv;
	}
	public void setDressLv(String dressLv) {
		this.dressLv = dressLv;
	}
	public String getDressDesc() {
		return dressDesc;
	}
	public void setDressDesc(String dressDesc) {
		this.dressDesc = dressDesc;
	}
	public String getSportLv() {
		return sportLv;
	}
	public void setSportLv(String sportLv) {
		this.sportLv = sportLv;
	}
	public String getSportDesc() {
		return sportDesc;
	}
	public void setSportDesc(String sportDesc) {
		this.sportDesc = sportDesc;
	}
	public String getUvLv() {
		return uvLv;
	}
	public void setUvLv(String uvLv) {
		this.uvLv = uvLv;
	}
	public String getUvDesc() {
		return uvDesc;
	}
	public void setUvDesc(String uvDesc) {
		this.uvDesc = uvDesc;
	}
	public String getColdLv() {
		return coldLv;
	}
	public void setColdLv(String coldLv) {
		this.coldLv = coldLv;
	}
	public String getColdDesc() {
		return coldDesc;
	}
	public void setColdDesc(String coldDesc) {
		this.coldDesc = coldDesc;
	}
	public String getPrivce() {
		return privce;
	}
	public void setPrivce(String privce) {
		this.privce = privce;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getTs() {
		return ts;
	}
	public void setTs(String ts) {
		this.ts = ts;
	}
}
