/*
 * Response bean carrying a list of TeachResult entries, each with ids, a name, college, picture,
 * rank and year.
 */
package com.elrovo.artist.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TeachResultBean extends BaseBean{
    public static final String TAG = "TeachResultBean";
    public ArrayList<TeachResult> data;

    /**
     * Static and Serializable, so entries can be created without an outer bean instance.
     */
    public static class TeachResult implements Serializable{
        public String uid;
        public String id;
        public int rank;
        public int year;
        public String name;
        public String college;
        public String pic;
    }
}
