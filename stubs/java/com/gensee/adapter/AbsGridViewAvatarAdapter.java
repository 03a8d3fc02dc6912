// Stand-in for the Gensee live SDK's AbsGridViewAvatarAdapter (not served): the emoji grid's adapter type.
package com.gensee.adapter;

import android.widget.BaseAdapter;

public abstract class AbsGridViewAvatarAdapter extends BaseAdapter {
}
