package com.quarero.dada.user.utils.pinyin;

/**
 * Items expose one string key through which they are filtered.
 */
public interface IFilterModel {

	/**
	 * @return the key of this FilterModel
	 */
	public String getFilterKey();
}
