/*
 * Shared base for the network helpers: it holds the NetWorkManager singleton and the application
 * context, and resolves response parsers by name through the manager.
 */
package com.selratix.weijian.network.help;

import android.content.Context;

import com.selratix.weijian.network.core.NetWorkManager;
import com.koushikdutta.async.parser.AsyncParser;

class SupperNetworkHelp {

    protected Context mContext;

    protected NetWorkManager manager;

    protected SupperNetworkHelp(Context context) {
        manager = NetWorkManager.getInstance(context);
        mContext = context.getApplicationContext();
    }

    public AsyncParser getParser(String name) {
        return manager.getParser(name);
    }
}
