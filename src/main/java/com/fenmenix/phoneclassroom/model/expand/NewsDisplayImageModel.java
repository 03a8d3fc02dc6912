/*
 * Groups the news of archive entries into rows of MaxCount (four) slots, each row carrying a
 * sequence number that grows by one per new row. createList takes each entry's news and fills the
 * current row through addNews; once that row is full it opens a new one and puts the news there.
 * Six entries from sequence 0 give row 0 with four news and row 1 with two, its last two slots
 * null.
 */
package com.fenmenix.phoneclassroom.model.expand;

import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.UserNewsArchives;

import java.util.ArrayList;
import java.util.List;

public class NewsDisplayImageModel {
    public static final int MaxCount = 4;

    private News[] newslist;
    private long sequence;


    public NewsDisplayImageModel() {
        this(0);
    }

    public NewsDisplayImageModel(long sequence) {
        this.sequence = sequence;
        newslist = new News[MaxCount];
    }

    public static List<NewsDisplayImageModel> createList(List<UserNewsArchives> list, long sequence) {

        // Stays null for a null or empty input, so callers get null rather than an empty list.
        List<NewsDisplayImageModel> result = null;
        if (null != list && list.size() > 0) {
            result = new ArrayList<NewsDisplayImageModel>();
            NewsDisplayImageModel model = new NewsDisplayImageModel(sequence);
            result.add(model);
            // An entry whose getNews call throws, a null entry included, is skipped without using
            // a slot.
            for (UserNewsArchives item : list) {
                News news;
                try {
                    news = item.getNews();
                    if (!model.addNews(news)) {
                        ++sequence;
                        model = new NewsDisplayImageModel(sequence);
                    } else {
                        continue;
                    }
                } catch (Exception e) {
                    continue;
                }
                try {
                    model.addNews(news);
                    result.add(model);
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Puts the news in the first null slot; a null news leaves that slot empty, so the next call
     * fills the same slot.
     */
    public boolean addNews(News news) {
        boolean result = false;
        for (int i = 0; i < newslist.length; i++) {
            if (null == newslist[i]) {
                newslist[i] = news;
                result = true;
                break;
            }
        }
        return result;
    }

    public News getNews(int index) {
        return newslist[index];
    }

    public long getSequence() {
        return sequence;
    }
}
