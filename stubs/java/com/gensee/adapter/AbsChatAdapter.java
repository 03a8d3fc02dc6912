// Stand-in for the Gensee live SDK's AbsChatAdapter (not served): only used as a return type.
package com.gensee.adapter;

import android.widget.BaseAdapter;

public abstract class AbsChatAdapter extends BaseAdapter {
}
