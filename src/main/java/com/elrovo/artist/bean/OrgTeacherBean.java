/*
 * Wraps an OrgTeacher holding two SimpleUser lists, list0 and list1; data stays null until
 * assigned.
 */
package com.elrovo.artist.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrgTeacherBean extends BaseBean {

	public OrgTeacher data;

	public class OrgTeacher implements Serializable {

		public ArrayList<SimpleUser> list0;
		public ArrayList<SimpleUser> list1;

	}
	
}
