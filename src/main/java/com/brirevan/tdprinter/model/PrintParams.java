/*
 * Describes one editable print parameter: its name, bounds, recommended value, remarks, unit,
 * localized comment lists and optional allowed values. Three constructors cover range or list
 * parameters with or without an edit index, and boolean switches. Any field a constructor leaves
 * unset stays null or false; the English texts can be filled only through setters.
 */
package com.brirevan.tdprinter.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 打印参数实体
 *
 */
public class PrintParams implements Serializable{

	// 能否编辑
	private boolean isCanCustomEdit;
	// 参数名称
	private String paramsName;
	// 参数最大值
	private String paramsMaxValue;
	// 参数最小值
	private String paramsMinValue;
	// 参数注释(多语言)
	private List<Map<String,String>> stringParams;
	/**
	 * English counterpart of stringParams; no constructor fills it, only setEnStringParams.
	 */
	private List<Map<String,String>> enStringParams;
    // 建议值
	private String recommendValue;
	// 注释
	private String remark;
	private String enRemark;
	// 参数单位
	private String unit;
	// 适用于枚举的参数值列表
	private List<String> valueList;
	// 是否是bool值
	private boolean booleanParams;
	// 指令编号
	private String editIndex;

	/**
	 * Leaves every field null or false, so the object has to be filled through setters.
	 */
	public PrintParams() {
	}

	/**
	 * Leaves editIndex null, and no setter exists for it, so hasNoEditIndex stays true for objects
	 * built here.
	 */
	public PrintParams(boolean isCanCustomEdit, String paramsName, String paramsMaxValue,
			String paramsMinValue, List<Map<String,String>> stringParams, String recommendValue, String remark, String unit,
			List<String> valueList) {
		super();
		this.isCanCustomEdit = isCanCustomEdit;
		this.paramsName = paramsName;
		this.paramsMaxValue = paramsMaxValue;
		this.paramsMinValue = paramsMinValue;
		this.stringParams = stringParams;
		this.recommendValue = recommendValue;
		this.remark = remark;
		this.unit = unit;
		this.valueList = valueList;
	}

	/**
	 * Same as the previous constructor plus an edit index; spinnerParams becomes the value list.
	 */
	public PrintParams(boolean isCanCustomEdit, String paramsName, String paramsMaxValue,
			String paramsMinValue, List<Map<String,String>> stringParams, String recommendValue, String remark,
			String unit, List<String> spinnerParams, String editIndex) {
		super();
		this.isCanCustomEdit = isCanCustomEdit;
		this.paramsName = paramsName;
		this.paramsMaxValue = paramsMaxValue;
		this.paramsMinValue = paramsMinValue;
		this.stringParams = stringParams;
		this.recommendValue = recommendValue;
		this.remark = remark;
		this.unit = unit;
		this.valueList = spinnerParams;
		this.editIndex = editIndex;
	}

	/**
	 * For boolean switches: only the name, flag and edit index are set; the bounds, recommended
	 * value, remarks, unit and lists stay null.
	 */
	public PrintParams(boolean isCanCustomEdit, String tvParams, boolean boolParams, String operate) {
		super();
		this.isCanCustomEdit = isCanCustomEdit;
		this.paramsName = tvParams;
		this.booleanParams = boolParams;
		this.editIndex = operate;
	}

	public String getEditIndex() {
		return editIndex;
	}

	public void setEnRemark(String enRemark) {
		this.enRemark = enRemark;
	}

	public void setEnStringParams(List<Map<String,String>> enStringParams) {
		this.enStringParams = enStringParams;
	}

	public void setBooleanParams(boolean booleanParams) {
		this.booleanParams = booleanParams;
	}

	public String getEnRemark() {
		return enRemark;
	}

	public void setRecommendValue(String value) {
		this.recommendValue = value;
	}

	public void setValueList(List<String> listValue) {
		this.valueList = listValue;
	}

	public List<Map<String,String>> getEnStringParams() {
		return enStringParams;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getParamsMaxValue() {
		return paramsMaxValue;
	}

	public String getParamsMinValue() {
		return paramsMinValue;
	}

	public String getParamsName() {
		return paramsName;
	}

	public String getRecommendValue() {
		return recommendValue;
	}

	public String getRemark() {
		return remark;
	}

	public List<Map<String,String>> getStringParams() {
		return stringParams;
	}

	public List<String> getValueList() {
		return valueList;
	}

	public boolean isBooleanParams() {
		return booleanParams;
	}

	public boolean isCanCustomEdit() {
		return isCanCustomEdit;
	}

	/**
	 * True only when editIndex is null; an empty string counts as present.
	 */
	public boolean hasNoEditIndex() {
		return this.getEditIndex() == null;
	}

	@Override
	public String toString() {
		// unit has no getter, so this string is the only place it is read back.
		return "PrintParams{" +
				"isCanCustomEdit=" + isCanCustomEdit +
				", paramsName='" + paramsName + '\'' +
				", paramsMaxValue='" + paramsMaxValue + '\'' +
				", paramsMinValue='" + paramsMinValue + '\'' +
				", stringParams=" + stringParams +
				", enStringParams=" + enStringParams +
				", recommendValue='" + recommendValue + '\'' +
				", remark='" + remark + '\'' +
				", unit='" + unit + '\'' +
				", valueList=" + valueList +
				", booleanParams=" + booleanParams +
				", editIndex='" + editIndex + '\'' +
				", enRemark='" + enRemark + '\'' +
				'}';
	}
}
