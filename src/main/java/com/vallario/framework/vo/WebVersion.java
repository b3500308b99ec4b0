/*
 * Holds the H5 package version string read from the server reply.
 */
package com.vallario.framework.vo;

/**
 * 服务器H5版本 {"version": "1.0.0"}
 */
public class WebVersion {
    private String version;

    public String getVersion() {
        return version;
    }
}
