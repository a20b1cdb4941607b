package com.elrovo.artist;

public final class Manifest {
    public static final class permission {
        /**
         * Custom permission name, prefixed with this app's package, com.elrovo.artist.
         */
        public static final String JPUSH_MESSAGE = "com.elrovo.artist.permission.JPUSH_MESSAGE";
    }
}
