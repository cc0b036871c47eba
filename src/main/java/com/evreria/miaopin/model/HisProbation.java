/*
 * Holds a list of trial entries, each with a report title and id, a cover, trial ids and name, and
 * a user id.
 */
package com.evreria.miaopin.model;

import java.util.List;

public class HisProbation extends BaseObject {
	public List<HisProbationInfo> hisProbationList;

	public class HisProbationInfo extends BaseObject {

		public String reportTitle;
		public String coverPicture;
		public String probationid;
		public String reportId;
		public String probationName;
		public int userId;

	}
}
