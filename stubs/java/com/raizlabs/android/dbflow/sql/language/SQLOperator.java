// Stand-in for DBFlow's SQLOperator (not served): a WHERE condition whose values go to args as SQL parameters.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {

    String query(List<String> args);
}
