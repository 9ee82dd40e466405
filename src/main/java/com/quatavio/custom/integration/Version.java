package com.quatavio.custom.integration;

/**
 * <p>
 * The <code>Version</code> class reports the version and build information of the integration framework
 * </p>
 */
public class Version {

    public static final String getVersion() {

        return "IBM QUATAVIO Integration Object\nVersion:1.1.0.0\nBuild Number:100420180238\nBuild Date: Tue Apr 10 2018 14:38:49 GMT-0700 (PDT)";

    }

}
