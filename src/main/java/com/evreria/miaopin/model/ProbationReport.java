/*
 * A trial report summary holding a numeric report id, a trial name and a cover picture.
 */
package com.evreria.miaopin.model;

public class ProbationReport extends BaseObject {

	public int reportId;
	public String probationName;
	public String coverPicture;

}
