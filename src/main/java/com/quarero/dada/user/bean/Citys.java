/*
 * A city or scenic area from the server whose name can be turned into a grouping letter for an
 * alphabetical index. getNicknamePinyin converts each character of the trimmed name to lowercase
 * pinyin without tones using pinyin4j, and getSearchKey upper-cases the first letter of that
 * result, falling back to '#'. Both are computed again on every call; nothing is cached.
 */
package com.quarero.dada.user.bean;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 服务器返回的城市 / 景区，按名称拼音的首字母分组排序。
 */
public class Citys {

	private int id;
	private String name;
	private int sequence;
	private boolean isHot;
	private String longitude;
	private String latitude;

	public Citys(Context context) {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public boolean getIsHot() {
		return isHot;
	}

	public void setIsHot(boolean isHot) {
		this.isHot = isHot;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * 名称的拼音（小写、无声调），如 "北京" → "beijing"；非汉字原样保留。
	 */
	public String getNicknamePinyin() {
		if (name == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 女 gives "nv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : name.trim().toCharArray()) {
			String[] pinyins = null;
			try {
				// Returns null for characters that are not Chinese, and the check below then keeps
				// such a character as it is.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				// A character with several readings uses only the first reading the library lists.
				sb.append(pinyins[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 分组字母：拼音首字母的大写（A-Z），否则为 '#'。
	 */
	public char getSearchKey() {
		String pinyin = getNicknamePinyin();
		if (pinyin.length() > 0) {
			// For example, "beijing" gives 'B'. A name starting with a digit, such as "7天", gives
			// '7', which lies outside A-Z and so becomes '#'. An empty or null name also gives
			// '#'.
			char c = Character.toUpperCase(pinyin.charAt(0));
			if (c >= 'A' && c <= 'Z') {
				return c;
			}
		}
		return '#';
	}
}
