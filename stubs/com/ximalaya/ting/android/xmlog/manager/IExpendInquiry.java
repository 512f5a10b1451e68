/* Stand-in for the in-house log library's hook that adds extra fields (e.g. uid) to each log line of a type/subType. */
package com.ximalaya.ting.android.xmlog.manager;

import java.util.Map;

public interface IExpendInquiry {

    /** Extra fields for a log of the given type and subType; null or empty for none. */
    Map<String, Object> getExpendParams(String type, String subType);
}
