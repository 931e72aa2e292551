// Stand-in for the application server's exception telling that a pooled database connection has
// gone stale.
package com.ibm.websphere.ce.cm;

import java.sql.SQLException;

public class StaleConnectionException extends SQLException {
}
