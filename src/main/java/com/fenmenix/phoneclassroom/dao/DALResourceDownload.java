/*
 * Reads and writes ResourceDownload rows for the current user through a ResourceDownloadDao,
 * putting the user's server id into every SQL string it builds. Single-row lookups by resource id
 * or by download id return the row with the latest downloadDate. List queries return rows newest
 * first, split by whether status equals -3, and can be narrowed by a name substring matched
 * against ResourceCenter. saveResourceDownload picks update or insert by first looking up the
 * resource id, and updateResourceDownloadStatus loads by download id and then reuses that path. A
 * SQLException is printed, and query methods then return null.
 */
package com.fenmenix.phoneclassroom.dao;

import android.content.Context;

import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.dao.base.ResourceDownloadDao;
import com.fenmenix.phoneclassroom.model.resource.ResourceDownload;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

public class DALResourceDownload extends BaseDal {

	/**
	 * Created once in the constructor and used by every read, write and delete in this class.
	 */
	private ResourceDownloadDao<ResourceDownload> mDownloadResourceDownloadDao;

	public DALResourceDownload(Context context) {
		super(context);
		mDownloadResourceDownloadDao = new ResourceDownloadDao<ResourceDownload>(context,
				ResourceDownload.class);
	}

	/**
	 * Escapes single quotes so a search term can be embedded in a SQL string literal.
	 */
	private static String escapeSql(String value) {
		// Same quote doubling as used for the name searches below: O'Neil becomes O''Neil.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * @param resourceId
	 *            资源Id: ResourceCenter的Id
	 * @return ResourceDownload
	 */
	public ResourceDownload queryResourceDownload(long resourceId) {

		// If a resource has several download rows, the newest by downloadDate is returned. Null
		// comes back when there is none or on SQLException.
		List<ResourceDownload> resultList = null;
		try {
			String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();

			String sql =
			String.format(Locale.getDefault(),"SELECT * FROM ResourceDownload " +
			 				"WHERE resourceId=%s AND userId = '%s' ORDER BY " +
			 				"downloadDate DESC", resourceId,userId);
			resultList = mDownloadResourceDownloadDao.queryBySql(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (resultList != null && resultList.size() > 0) {
			return resultList.get(0);
		}
		return null;
	}

	/**
	 * @param downloadId
	 *            下载Id
	 * @return ResourceDownload
	 */
	public ResourceDownload queryResourceDownloadByDownloadId(long downloadId) {

		// Same newest-first single-row lookup, keyed by downloadId instead of resourceId.
		List<ResourceDownload> resultList = null;
		try {
			String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();

			String sql =
			String.format(Locale.getDefault(),"SELECT * FROM ResourceDownload " +
			 				"WHERE downloadId=%s AND userId = '%s' ORDER BY " +
			 				"downloadDate DESC", downloadId,userId);
			resultList = mDownloadResourceDownloadDao.queryBySql(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (resultList != null && resultList.size() > 0) {
			return resultList.get(0);
		}
		return null;
	}

	/**
	 * @return List<ResourceDownload>
	 */
	public List<ResourceDownload> queryResourceDownloads() {
		// All of the current user's rows, newest first, or null if the query throws.
		try {
			String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
			String sql =
			String.format(Locale.getDefault(),"SELECT * FROM ResourceDownload " +
			 				"WHERE userId = '%s' ORDER BY downloadDate DESC", userId);
			return mDownloadResourceDownloadDao.queryBySql(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @return List<ResourceDownload>
	 */
	public List<ResourceDownload> queryResourceDownloadsForComplete() {
		// Only rows whose status is exactly -3, newest first.
		try {
			String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
			String sql =
			String.format(Locale.US,"SELECT * FROM ResourceDownload " +
	 				"WHERE userId = '%s' AND status=%d ORDER BY downloadDate DESC", userId,
							-3);
			return mDownloadResourceDownloadDao.queryBySql(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns status -3 rows whose resourceId is a ResourceCenter id of the current user with a
	 * matching name. A term of pdf produces name like '%pdf%'.
	 */
	public List<ResourceDownload> queryResourceDownloadsForCompleteBySearchCondition(String
																					terms) {
		try {
			String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
			String sql =
					String.format(Locale.US,"SELECT * FROM ResourceDownload " +
							"WHERE userId = '%s' " +
							"AND status=%d AND resourceId IN (SELECT id FROM ResourceCenter WHERE userId='%s' AND name like '%%%s%%') ORDER " +
							"BY " +
									"downloadDate DESC", userId, -3,userId, escapeSql(terms));
			return mDownloadResourceDownloadDao.queryBySql(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * @return List<ResourceDownload>
	 */
	public List<ResourceDownload> queryResourceDownloadsForUnComplete() {
		// Complement of queryResourceDownloadsForComplete: every row of the user whose status
		// differs from -3.
		try {
			String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
			String sql =
			String.format(Locale.US,"SELECT * FROM ResourceDownload " +
			 				"WHERE userId = '%s' AND status !=%d ORDER BY " +
			 				"downloadDate DESC", userId,-3);
			return mDownloadResourceDownloadDao.queryBySql(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Non -3 rows restricted by the same ResourceCenter name subquery as the complete search.
	 */
	public List<ResourceDownload> queryResourceDownloadsForUnCompleteBySearchCondition(String terms) {
		try {
			String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
			String sql =
					String.format(Locale.US,"SELECT * FROM ResourceDownload " +
							"WHERE userId = '%s' AND status !=%d " +
							"AND resourceId IN (SELECT id FROM ResourceCenter WHERE userId='%s' AND name like '%%%s%%') " +
							"ORDER BY " +
									"downloadDate DESC", userId, -3,userId,escapeSql(terms));
			return mDownloadResourceDownloadDao.queryBySql(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Upsert keyed by resourceId and the current user. When a row exists, the object passed in is
	 * written with update, not the row that was found.
	 */
	public void saveResourceDownload(ResourceDownload resourceDownload) {
		try {
			ResourceDownload resourceDownloadLast = null;
			resourceDownloadLast =
					queryResourceDownload(resourceDownload.getResourceId());
			if (resourceDownloadLast != null) {
				resourceDownload.setDownloadDate(resourceDownload.getDownloadDate());
				mDownloadResourceDownloadDao.update(resourceDownload);
			} else {
				mDownloadResourceDownloadDao.save(resourceDownload);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	public void saveResourceDownloads(List<ResourceDownload> resourceDownloads) {
		// Null or empty input does nothing; otherwise each element is upserted in order.
		if (resourceDownloads == null || resourceDownloads.size() <= 0) {
			return;
		}

		for (ResourceDownload resourceDownload : resourceDownloads) {
			saveResourceDownload(resourceDownload);
		}
	}

	/**
	 * Removes this user's rows for the resource. The statement is issued through the DAO's
	 * queryBySql, and its result is ignored.
	 */
	public void deleteResourceDownloads(long resourceId){
		String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();

		String sql =
		String.format(Locale.US,"DELETE FROM ResourceDownload " +
		 		"WHERE userId= '%s' AND resourceId=%d ",  userId, resourceId);

		try {
			mDownloadResourceDownloadDao.queryBySql(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Loads the row by download id, sets the new status and saves it through saveResourceDownload,
	 * which looks it up again by resourceId. An unknown downloadId leaves everything unchanged.
	 */
	public void updateResourceDownloadStatus(long downloadId,int status){
		ResourceDownload resourceDownload =
		queryResourceDownloadByDownloadId(downloadId);
		if (resourceDownload != null) {
			resourceDownload.setStatus(status);
			saveResourceDownload(resourceDownload);
		}
	}

}
