/*
 * Holds a list of trial products, each with a name, a cover, an end time, ids and a list of
 * conditions. toString methods print the list and the conditions.
 */
package com.evreria.miaopin.model;

import java.util.ArrayList;
import java.util.List;

public class ProbationProductsList extends BaseObject {
	public List<ProbationProductInfo> probaitonList;

	public class ProbationProductInfo extends BaseObject {
		public String probationName;
		public String coverPicture;
		public String endTime;
		public String probationId;
		public String productId;

		public ArrayList<ProbationCondition> probationCondition;

		/**
		 * ProbationCondition is nested two levels deep as inner classes, so creating one needs a
		 * ProbationProductInfo instance, which in turn needs a ProbationProductsList.
		 */
		public class ProbationCondition {
			public String qualificationType;
			public String point;
			public String probationId;
			@Override
			public String toString() {
				// The printed label reads applyQualificationType for the qualificationType field.
				return "ProbationCondition [applyQualificationType="
						+ qualificationType + ", point=" + point
						+ ", probationId=" + probationId + "]";
			}



		}
	}



	@Override
	public String toString() {
		// ProbationProductInfo has no toString, so its entries print in Object's default form.
		return "ProbationProductsList [probaitonList=" + probaitonList + "]";
	}
}
