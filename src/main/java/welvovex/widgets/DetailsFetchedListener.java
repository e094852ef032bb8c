/*
 * Callback interface that receives a list of AppInfo together with a progress flag.
 */
package welvovex.widgets;

import java.util.List;

public interface DetailsFetchedListener {
    public void detailsFetched(List<AppInfo> appDetails, boolean progress);
}
