/*
 * A membership grade held as server strings; needExperience, the one field with a getter, is
 * integer text that must be parsed before it can be compared with an experience total.
 */
package com.quarero.dada.user.bean;

/**
 * 会员等级。needExperience 为整数文本。
 */
public class GradeVO {

	private String id;
	private String gradeName;
	private String needExperience;
	private String level;

	public void setId(String id) {
		this.id = id;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getNeedExperience() {
		return needExperience;
	}

	public void setNeedExperience(String needExperience) {
		this.needExperience = needExperience;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
