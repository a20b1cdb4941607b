/*
 * Holds two lists of Flag id and name pairs, category and level, under data, which stays null
 * until assigned.
 */
package com.elrovo.artist.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BookFlagBean extends BaseBean {

    public BookFlag data;

    public class BookFlag implements Serializable {

        public ArrayList<Flag> category;
        public ArrayList<Flag> level;

        public class Flag implements Serializable {
            public int id;
            public String name;

        }
    }

}
