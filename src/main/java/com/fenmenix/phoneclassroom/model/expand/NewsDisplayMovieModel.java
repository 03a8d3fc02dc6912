/*
 * Groups the news of archive entries into rows of MaxCount (six) slots, each row tagged with a
 * sequence number. createList takes each entry's news and adds it to the current row; when addNews
 * reports the row full, it raises the sequence by one, opens a new row and puts the news there.
 * Seven entries from sequence 3 give row 3 with six news and row 4 with one news and five null
 * slots.
 */
package com.fenmenix.phoneclassroom.model.expand;

import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.UserNewsArchives;

import java.util.ArrayList;
import java.util.List;

public class NewsDisplayMovieModel {
    public static final int MaxCount = 6;

    private News[] newslist;
    private long sequence;


    public NewsDisplayMovieModel() {
        this(0);
    }

    public NewsDisplayMovieModel(long sequence) {
        this.sequence = sequence;
        newslist = new News[MaxCount];
    }

    public static List<NewsDisplayMovieModel> createList(List<UserNewsArchives> list, long sequence) {

        // Stays null for a null or empty input, so callers get null rather than an empty list.
        List<NewsDisplayMovieModel> result = null;
        if (null != list && list.size() > 0) {
            result = new ArrayList<NewsDisplayMovieModel>();
            NewsDisplayMovieModel model = new NewsDisplayMovieModel(sequence);
            result.add(model);
            // An entry whose getNews call throws, a null entry included, is skipped without using
            // a slot.
            for (UserNewsArchives item : list) {
                News news;
                try {
                    news = item.getNews();
                    if (!model.addNews(news)) {
                        ++sequence;
                        model = new NewsDisplayMovieModel(sequence);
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
     * Returns false only when all six slots are non-null; a null item leaves its slot free for the
     * next call.
     */
    public boolean addNews(News item) {
        boolean result = false;
        for (int i = 0; i < newslist.length; i++) {
            if (null == newslist[i]) {
                newslist[i] = item;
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
