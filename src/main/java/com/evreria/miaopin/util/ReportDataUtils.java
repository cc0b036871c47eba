/*
 * Saves one field of a report draft into local storage. Each call reads the whole draft, changes
 * one field and writes the whole draft back, so the fields saved by earlier wizard pages are kept.
 * Calls for the same probation and user share one stored entry.
 */
package com.evreria.miaopin.util;

import org.json.JSONObject;

/**
 * The report draft: one JSON object in FileUtils under "save_reports_data_" + probationId + "_" +
 * userId, with the top-level probationId and userId and one child object a wizard setup
 * ("setup_1".."setup_7").
 */
public class ReportDataUtils {

	/**
	 * Puts field = value into the draft's setupKey object, replacing an old value. pageNo, the
	 * wizard page that saves, is kept at the top level; nothing reads it.
	 */
	public static void saveReportData(String probationId, String pageNo, String setupKey, String field, Object value) {
		// The key includes the current user id, so two users on one device keep separate drafts of
		// the same probation.
		String key = "save_reports_data_" + probationId + "_" + AppUtil.getUserId();
		try {
			JSONObject draft;
			try {
				draft = new JSONObject(FileUtils.getString(key, ""));
			} catch (Exception e) {
				// When nothing is stored yet, or the stored text doesn't parse, the JSONObject
				// constructor throws and the draft starts over as an empty object, which drops
				// whatever was stored before.
				draft = new JSONObject();
			}
			draft.put("probationId", probationId);
			draft.put("userId", AppUtil.getUserId());
			draft.put("pageNo", pageNo);
			JSONObject setup = draft.optJSONObject(setupKey);
			if (setup == null) {
				setup = new JSONObject();
				// The new child object is attached to the draft before it is filled, so the write
				// below includes it.
				draft.put(setupKey, setup);
			}
			setup.put(field, value);
			FileUtils.saveString(key, draft.toString());
		} catch (Exception e) {
			// Any other failure is only printed, and in that case this value is not written.
			e.printStackTrace();
		}
	}
}
