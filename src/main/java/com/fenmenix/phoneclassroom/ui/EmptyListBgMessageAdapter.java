/*
 * Fills a ListView with rows that each show one string from the list given to the constructor as a
 * message label.
 */
package com.fenmenix.phoneclassroom.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;

import java.util.List;

/**
 * ListView的可以根据筛选条件的不同而展示不同的提示信息
 */
public class EmptyListBgMessageAdapter extends MasterListAdapter<String> {

	public EmptyListBgMessageAdapter(LayoutInflater inflater,List<String> itemModels) {
		super(inflater, itemModels);
	}

	@Override
	public long getItemId(String model) {
		// Every item reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is and only its label text is replaced; a new row is
		// inflated only when none is offered.
		View cell = convertView;
		if (cell == null) {
			cell = inflater.inflate(R.layout.customui_emptylist_bg, null);
		}
		TextView lblMessage = (TextView) cell.findViewById(R.id.lbl_message);

		String model = getItemModel(position);
		lblMessage.setText(model);
		return cell;
	}
}
