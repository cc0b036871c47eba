/*
 * Splits a user's trials into two lists, uncompletion and completion. Each entry has report and
 * trial ids, end time, cover, name, delivery and express data, apply and report status, and
 * messages.
 */
package com.evreria.miaopin.model;

import java.util.List;

public class UserAllProbation extends BaseObject {

	public List<ProbationInfo> uncompletion;
	public List<ProbationInfo> completion;

	public class ProbationInfo extends BaseObject {

		public String reportId;
		/**
		 * endTime is a long here, while ProbationProductsList keeps it as a String.
		 */
		public long endTime;
		public String coverPicture;
		public String probationName;
		public String addressDelivery;
		public String expressName;
		public int applyStatus;
		public String probationId;
		public String expressOrderId;
		public int identityStatus;
		public String applyStatusText;
		public String applyStatusMsg;
		public int reportStatus;
		public String probationTitle;

	}

}
