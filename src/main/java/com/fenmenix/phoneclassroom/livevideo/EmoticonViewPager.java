/*
 * A swipeable emoticon picker: it splits the shared emoticon map's codes into pages of 18, shows
 * each page as a grid of images, and reports the tapped code to a single listener. Construction
 * builds every page up front, wraps them in EmoticonAdapter and sets that as the pager adapter.
 * Each grid cell draws the drawable the map gives for its code. A tap hands that code back
 * unchanged for the caller to insert or send.
 */
package com.fenmenix.phoneclassroom.livevideo;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @description: 用viewpager制作表情
 */
public class EmoticonViewPager extends ViewPager {
    private OnSelectedEmoticonListener mListener;
    private List<View> mList;// 用于保存每页的GirdView
    /**
     * This is the same map object the resource singleton holds; both the grid images and the codes
     * come from it.
     */
    private HashMap<String, Integer> emojis;

    public interface OnSelectedEmoticonListener {
        void selectedEmoticon(String text);
    }

    public EmoticonViewPager(Context context) {
        this(context, null);
    }

    public EmoticonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        mList = new ArrayList<>();
        emojis = EmoticonResource.getInstance().getEmoji();
        // Copying the key set into a list fixes one order for slicing. That order follows HashMap
        // iteration, so the page layout does not match the order in which the codes were added.
        List<String> list = new ArrayList<>(emojis.keySet());
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 每页显示的表情数量
        final int SQUARE = 18;
        // 需要的页数
        int pageCount = (emojis.size() + SQUARE - 1) / SQUARE;
        // Ceiling division: with 34 codes, (34 + 17) / 18 = 2 pages, the first holding codes 0 to
        // 17 and the second codes 18 to 33.
        for (int i = 0; i < pageCount; i++) {
            View itemView = inflater.inflate(R.layout.view_emoticon, null);
            GridView grid = (GridView) itemView.findViewById(R.id.gv_emoticon);
            // In the layout editor the grids are left without adapters, so the pages render empty
            // there.
            if (!isInEditMode()) {
                // The last page ends at the list size instead of a full 18, so subList never runs
                // past the end.
                if (pageCount - 1 == i) {
                    grid.setAdapter(new EmojiAdapter(list
                            .subList(i * SQUARE, emojis.size())));
                } else {
                    grid.setAdapter(new EmojiAdapter(list
                            .subList(i * SQUARE, (i + 1) * SQUARE)));
                }
            }
            mList.add(itemView);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The item is the code itself, taken from the page's own sublist, so the
                    // position maps to the right code on every page.
                    String emojiKey = (String) parent.getAdapter().getItem(position);
                    L.d(emojiKey);
                    if (mListener != null) {
                        mListener.selectedEmoticon(emojiKey);
                    }
                }
            });
        }
        setAdapter(new EmoticonAdapter(mList));
    }

    /**
     * 创建spans
     */
    private CharSequence createSpans(CharSequence text) {
        SpannableString spannableString = new SpannableString(text);
        ImageSpan imageSpan = new ImageSpan(getContext(), emojis.get(text));
        spannableString.setSpan(imageSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Taps made before a listener is set are dropped.
     */
    public void setOnSelectedEmoticonListener(OnSelectedEmoticonListener listener) {
        mListener = listener;
    }

    /**
     * 表情的适配器
     */
    private class EmojiAdapter extends BaseAdapter {
        private List<String> keys;

        public EmojiAdapter(List<String> keys) {
            this.keys = keys;
        }

        @Override
        public int getCount() {
            return keys.size();
        }

        @Override
        public String getItem(int position) {
            return keys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled cells reuse their tagged holder, so only the image resource changes for
            // each position.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_emoticon, null);
                holder = new ViewHolder();
                holder.mImageView = (ImageView) convertView.findViewById(R.id.img_emoji);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String key = keys.get(position);
            holder.mImageView.setImageResource(emojis.get(key));

            return convertView;
        }

        private class ViewHolder {
            private ImageView mImageView;
        }
    }
}
