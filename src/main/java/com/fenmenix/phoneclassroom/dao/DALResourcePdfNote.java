/*
 * Keeps PDF note content per resource for the current user through a ResourcePdfNoteDao. Reads use
 * a SQL query keyed by resource id and user server id, and saves update the found row or insert a
 * new one.
 */
package com.fenmenix.phoneclassroom.dao;

import android.content.Context;

import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.dao.base.ResourcePdfNoteDao;
import com.fenmenix.phoneclassroom.model.resource.ResourcePdfNote;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

public class DALResourcePdfNote extends BaseDal {

	/**
	 * Built at field initialization from VkApplication.getContext(), not from the constructor's
	 * context, which goes only to the base class.
	 */
	private  ResourcePdfNoteDao<ResourcePdfNote> mPdfNoteResourcePdfNoteDao =
			new ResourcePdfNoteDao<>(VkApplication.getContext(),
			ResourcePdfNote.class);

	public DALResourcePdfNote(Context context) {
		super(context);
	}

	/**
	 * Returns the first matching note or null. The query has no ORDER BY, so when several rows
	 * match, the database decides which comes first.
	 */
	public ResourcePdfNote queryResourcePdfNote(long resourceId) {
		try {
			String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
			String sql =
			String.format(Locale.US,"SELECT * FROM ResourcePdfNote WHERE resourceId"+ "=%d AND userId= '%s'", resourceId ,
					userId);
			List<ResourcePdfNote> list =
			mPdfNoteResourcePdfNoteDao.queryBySql(sql);

			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 保存ResourcePdfNote
	 */
	public void saveResourcePdfNote(ResourcePdfNote resourcePdfNote) {
		// When a note exists, the loaded object receives the new resource id and content and is
		// the one updated. Otherwise the given object is saved as new.
		try {
			ResourcePdfNote resourcePdfNoteLast = null;
			resourcePdfNoteLast =
					queryResourcePdfNote(resourcePdfNote.getResourceId());
			if (resourcePdfNoteLast != null) {
					resourcePdfNoteLast.setResourceId(resourcePdfNote.getResourceId());
					resourcePdfNoteLast.setContent(resourcePdfNote.getContent());
				    mPdfNoteResourcePdfNoteDao.update(resourcePdfNoteLast);
			} else {
				mPdfNoteResourcePdfNoteDao.save(resourcePdfNote);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

}
