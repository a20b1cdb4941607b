/*
 * Integer codes 0 to 9 for task kinds, plus the string key TASK_CODE.
 */
package com.elrovo.constance;

public class TaskBox {
	public static final String TASK_CODE = "TaskCode";
	
	/**
	 * Callers compare these as plain ints, so the codes must stay distinct; note that TASK_SGIN_3
	 * is 7, not 3.
	 */
	public static final int TASK_SGIN = 0;
	public static final int TASK_HUATI = 1;
	public static final int TASK_COMMENT = 2;
	public static final int TASK_ACCEPT = 3;
	public static final int TASK_SHARE = 4;
	public static final int TASK_SCHOOL = 5;
	public static final int TASK_STUDIO = 6;
    public static final int TASK_SGIN_3 =7;
    public static final int TASK_ASK_FRIEND = 8;
    public static final int TASK_BIND_PHONE = 9;
}
