/*
 * Holds push settings as public fields with preset defaults, for example 384 and 640 in w and h
 * and 16000 in as. When fastjson fills an instance, keys missing from the JSON leave those
 * defaults in place.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class PushInfo {
	public int w = 384;
	public int h = 640;
	public int vi = 7;
	public int vr = 384;
	public int fr = 20;
	public int ai = 10;
	public int ar = 16;
	public int as = 16000;
	public int s = 0;
	/**
	 * Only this field is renamed; the others use their own names as JSON keys.
	 */
	@JSONField(name = "url_arr")
	public String[] urlArr;

	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}

	public int getVi() {
		return vi;
	}

	public void setVi(int vi) {
		this.vi = vi;
	}

	public int getVr() {
		return vr;
	}

	public void setVr(int vr) {
		this.vr = vr;
	}

	public int getFr() {
		return fr;
	}

	public void setFr(int fr) {
		this.fr = fr;
	}

	public int getAi() {
		return ai;
	}

	public void setAi(int ai) {
		this.ai = ai;
	}

	public int getAr() {
		return ar;
	}

	public void setAr(int ar) {
		this.ar = ar;
	}

	public int getAs() {
		return as;
	}

	public void setAs(int as) {
		this.as = as;
	}

	public int getS() {
		return s;
	}

	public void setS(int s) {
		this.s = s;
	}

	public String[] getUrlArr() {
		return urlArr;
	}

	public void setUrlArr(String[] urlArr) {
		this.urlArr = urlArr;
	}
}
