/*
 * Keeps a local table of subordinate users per category through a CommonDao, with a lazily created
 * shared instance. Saving a list first issues a DELETE of every Subordinate row through queryBySql
 * and then saves each entry, checking by userId whether to update or insert.
 */
package com.fenmenix.phoneclassroom.dao;

import android.content.Context;

import com.fenmenix.phoneclassroom.dao.base.CommonDao;
import com.fenmenix.phoneclassroom.model.Subordinate;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

public class DALSubordinate extends BaseDal {

    private static DALSubordinate mDALSubordinate;
    private CommonDao<Subordinate> mSubordinateCommonDao;

    public DALSubordinate(Context context) {
        super(context);
        this.mSubordinateCommonDao = new CommonDao<>(context, Subordinate.class);
    }

    /**
     * Creation is double-checked under the class lock; the constructor is public too, so other
     * instances can still exist.
     */
    public static DALSubordinate getInstence(Context context) {
        if (mDALSubordinate == null) {
            synchronized (DALSubordinate.class) {
                if (mDALSubordinate == null) {
                    mDALSubordinate = new DALSubordinate(context);
                }
            }
        }
        return mDALSubordinate;
    }

    public void saveSubordinate(Subordinate subordinate) {
        try {
            // Matches on userId alone, across all categories.
            List<Subordinate> subordinates = this.mSubordinateCommonDao.query("userId", subordinate.getUserId());
            if (subordinates != null && !subordinates.isEmpty()) {
                this.mSubordinateCommonDao.update(subordinate);
            } else {
                this.mSubordinateCommonDao.save(subordinate);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveSubordinate(List<Subordinate> subordinates) {
        // Runs the DELETE before saving; subordinates must not be null.
        SubordinateList();
        for (int i = 0; i < subordinates.size(); i++) {
            saveSubordinate(subordinates.get(i));
        }
    }

    public List<Subordinate> getSubordinateList(long categoryId) {
        List<Subordinate> subordinates = null;
        try {
            // Ordered by userName; returns null when the query fails.
            String sql = String.format(Locale.US, "select * from Subordinate where categoryId = %d order by userName ASC", categoryId);
            subordinates = this.mSubordinateCommonDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return subordinates;
    }

    public void SubordinateList() {
        try {
            String sql = String.format("DELETE FROM Subordinate");
            this.mSubordinateCommonDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
