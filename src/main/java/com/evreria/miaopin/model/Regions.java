/*
 * A region tree: a list of top nodes, each with a numeric id, an alias and child nodes of the same
 * AreaNode type.
 */
package com.evreria.miaopin.model;

import java.util.ArrayList;

/**
 * 地区
 */
public class Regions extends BaseObject {

	public ArrayList<AreaNode> regions;

	public static class AreaNode {
		
		public long id;
		public String alias;
		public ArrayList<AreaNode> nodes;
	}

}
