/*
 * Plain holder of histogram layout values and label lists; startX defaults to 30, padding_height
 * to 12, other ints to zero.
 */
package com.evreria.miaopin.view.histogram;

import java.util.HashMap;
import java.util.List;

/**
 * 图表支持实体
 */
public class ChartEntity {
	public int row_weight = 0; 
	public int padding_weight = 0;
	public int startX=30;
	public int row_height = 0;
	public int padding_height = 12;
	public int scale;// 参考系数
	public List<String> hList;
	public List<String> wList;
	public HashMap<String, Integer> map;
}
