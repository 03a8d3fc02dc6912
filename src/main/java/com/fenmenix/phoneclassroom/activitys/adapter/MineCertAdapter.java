/*
 * Binds certificates to rows showing the certificate name, the activity, the date obtained, and a
 * validity text whose wording and color depend on its state. Dates are formatted as yyyy-MM-dd by
 * one formatter shared by all rows, and a timestamp of 0 becomes an empty string.
 */
package com.fenmenix.phoneclassroom.activitys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseAdapter;
import com.fenmenix.phoneclassroom.model.MineCert;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 我的证书列表适配器
 */
public class MineCertAdapter extends BaseAdapter<MineCert> {

    /**
     * One formatter is created with the adapter and reused for every bind instead of being built
     * per row.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public MineCertAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getView(LayoutInflater inflater, int position, View convertView, ViewGroup parent, List<MineCert> data) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_mine_cert, parent, false);
            holder = new ViewHolder();
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_certificate_name);
            holder.mTvTask = (TextView) convertView.findViewById(R.id.tv_task_name);
            holder.mTvGetDate = (TextView) convertView.findViewById(R.id.tv_get_date);
            holder.mTvValidDate = (TextView) convertView.findViewById(R.id.tv_valid_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MineCert cert = data.get(position);
        holder.mTvName.setText(cert.getCertificateName());
        holder.mTvTask.setText(cert.getTaskActivityName());
        // The formatted date goes into the cert_get_date string resource; a get date of 0 leaves
        // the date part empty.
        holder.mTvGetDate.setText(mContext.getString(R.string.cert_get_date, formatDate(cert.getGetDate())));
        // validDate为0表示长期有效
        if (cert.getValidDate() == 0) {
            holder.mTvValidDate.setText(R.string.cert_valid_forever);
            holder.mTvValidDate.setTextColor(mContext.getResources().getColor(R.color.gray_font));
        } else if (cert.getValidDate() <= new Date().getTime()) {
            holder.mTvValidDate.setText(mContext.getString(R.string.cert_expired, formatDate(cert.getValidDate())));
            holder.mTvValidDate.setTextColor(mContext.getResources().getColor(R.color.red));
        } else {
            holder.mTvValidDate.setText(mContext.getString(R.string.cert_valid_date, formatDate(cert.getValidDate())));
            holder.mTvValidDate.setTextColor(mContext.getResources().getColor(R.color.gray_font));
        }
        return convertView;
    }

    private String formatDate(long time) {
        // 0 returns an empty string instead of formatting the epoch start.
        if (time == 0) {
            return "";
        }
        return dateFormat.format(new Date(time));
    }

    private class ViewHolder {
        TextView mTvName;
        TextView mTvTask;
        TextView mTvGetDate;
        TextView mTvValidDate;
    }
}
