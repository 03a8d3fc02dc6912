/*
 * Stores and reads per-page PDF records for the current user, whose server id is fetched from
 * ContentManagement on every call and written into each SQL string. The query methods build raw
 * SQL and pass it to ResourcePdfRecordDao.queryBySql. savePdfRecord inserts only when the user,
 * resource and page have no row yet, and deletePdfRecord finds its row through queryPdfRecord. An
 * SQLException is printed and becomes either a null result or no change.
 */
package com.fenmenix.phoneclassroom.dao;

import android.content.Context;

import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.dao.base.ResourcePdfRecordDao;
import com.fenmenix.phoneclassroom.model.resource.ResourcePdfRecord;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

public class DALResourcePdfRecord extends BaseDal {

    private ResourcePdfRecordDao<ResourcePdfRecord> mResourcePdfRecordDao;

    public DALResourcePdfRecord(Context context) {
        super(context);
        // The DAO is built from VkApplication's context rather than the context argument; the
        // argument only reaches BaseDal.
        mResourcePdfRecordDao = new ResourcePdfRecordDao<>(VkApplication.getContext(), ResourcePdfRecord.class);
    }

    public List<ResourcePdfRecord> queryPdfRecord(long resourceId) {
        String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        // Locale.US keeps the %d digits ASCII whatever the device locale is, and ORDER BY page
        // returns stored pages 3, 1, 2 as 1, 2, 3.
        String sql = String.format(Locale.US,
                "SELECT * FROM ResourcePdfRecord WHERE userId= '%s' AND resourceId=%d ORDER BY page ASC",
                userId, resourceId);
        try {
            return mResourcePdfRecordDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached only after an SQLException, so callers must handle null as well as any list
        // queryBySql returns.
        return null;
    }

    public ResourcePdfRecord queryPdfRecord(long resourceId, int page) {
        String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        String sql = String.format(Locale.US,
                "SELECT * FROM ResourcePdfRecord WHERE userId= '%s' AND resourceId=%d AND page=%d",
                userId, resourceId, page);
        try {
            List<ResourcePdfRecord> recordList = mResourcePdfRecordDao.queryBySql(sql);
            // With several rows for the same user, resource and page only the first is used; with
            // none the result is null.
            if (recordList != null && recordList.size() > 0) {
                return recordList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void savePdfRecord(ResourcePdfRecord pdfRecord) {
        String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        String sql = String.format(Locale.US,
                "SELECT * FROM ResourcePdfRecord WHERE userId= '%s' AND resourceId=%d AND page=%d",
                userId, pdfRecord.getResourceId(), pdfRecord.getPage());
        try {
            List<ResourcePdfRecord> recordList = mResourcePdfRecordDao.queryBySql(sql);
            // Existing rows are never updated, so saving page 5 twice keeps the first record and
            // drops the second.
            if (recordList == null || recordList.size() <= 0) {
                mResourcePdfRecordDao.save(pdfRecord);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deletePdfRecord(long resourceId, int page) {
        try {
            // queryPdfRecord catches its own query errors, so this catch covers only the delete; a
            // page with no row is a no-op.
            ResourcePdfRecord pdfRecord = queryPdfRecord(resourceId, page);
            if (pdfRecord != null) {
                mResourcePdfRecordDao.delete(pdfRecord);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
