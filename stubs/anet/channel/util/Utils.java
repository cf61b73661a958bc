// Stand-in for the push SDK's anet.channel.util.Utils (not served with this API): only holds a context
// field, which nothing here sets.
package anet.channel.util;

import android.content.Context;

public class Utils {
    public static Context context;
}
