/*
 * Holds a single display name, set through the constructor.
 */
package com.qualatec.daddygowhere.vo;

/**
 * Description: 横版首页选项排序-年龄段-实体类
 * 
 */
public class AgeSort {
	public String name = "";

	public AgeSort(String name) {
		this.name = name;
	}

}
