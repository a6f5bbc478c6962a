/*
 * Holds three strings: a platform name, a software type and a version. The plain accessors store
 * and return them unchanged.
 */
package com.example.zhangle.keightsys_s.bean;

public class UpdateBean {

    private String PlatformName;
    private String SoftwareType;
    /**
     * Version is kept as text; this class never parses or compares it.
     */
    private String Version;

    public String getPlatformName() {
        return PlatformName;
    }

    public void setPlatformName(String platformName) {
        PlatformName = platformName;
    }

    public String getSoftwareType() {
        return SoftwareType;
    }

    public void setSoftwareType(String softwareType) {
        SoftwareType = softwareType;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }
}
