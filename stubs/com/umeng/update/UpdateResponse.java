/*
 * Stand-in for Umeng's UpdateResponse: the newer version the update check found. Serializable
 * because the app passes it in an Intent extra.
 */
package com.umeng.update;

import java.io.Serializable;

public class UpdateResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Version name, e.g. "2.1.0". */
    public String version;
    /** What changed in this version. */
    public String updateLog;
    /** Package size in bytes, as a decimal string. */
    public String target_size;
    /** Where the package is downloaded from. */
    public String path;
}
