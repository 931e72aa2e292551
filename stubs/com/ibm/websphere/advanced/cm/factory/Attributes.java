// Stand-in for the application server's data source attributes: the name, JDBC driver class and
// URL from which DataSourceFactory makes a data source.
package com.ibm.websphere.advanced.cm.factory;

public class Attributes {

    public String name;

    public String driver;

    public String url;
}
