/*
 * Reads and writes ResourceCenter rows for the current user through a ResourceCenterDao. Every SQL
 * string it builds filters by the user's server id and orders by sort ascending. Listing queries
 * pick resources linked to a category through TaskResourceCenterRelation or
 * PublicResourceCenterRelation. They can further require, or exclude, a ResourceDownload row with
 * status -3, and can match a name substring. Four ByCondition dispatchers map a condition code of
 * 0, 1 or 2 onto those queries. Saving looks the row up first to choose between update and insert,
 * and a SQLException is printed and yields null or no write.
 */
package com.fenmenix.phoneclassroom.dao;

import android.content.Context;

import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.dao.base.ResourceCenterDao;
import com.fenmenix.phoneclassroom.model.resource.ResourceCenter;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

public class DALResourceCenter extends BaseDal {

	/**
	 * The typed DAO is created once in the constructor, and every query and save in this class
	 * goes through it.
	 */
	private ResourceCenterDao<ResourceCenter> mCenterResourceCenterDao = null;

	public DALResourceCenter(Context context) {
		super(context);
		mCenterResourceCenterDao = new ResourceCenterDao<ResourceCenter>(context,
				ResourceCenter.class);
	}

	/**
	 * Escapes single quotes so a search term can be embedded in a SQL string literal.
	 */
	private static String escapeSql(String value) {
		// Doubling each quote turns O'Neil into O''Neil, which SQL reads back as one quote inside
		// the literal. A null passes through, and String.format then writes it as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * If several rows match, the one with the lowest sort value is returned. Null comes back when
	 * none match or the query throws SQLException. The user lookup is inside the try, but only
	 * SQLException is caught, so any other exception reaches the caller.
	 */
	public ResourceCenter queryByResourceId(long id) {
		List<ResourceCenter> resultList = null;
		try {
			String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
			String sql =
			String.format(Locale.US,"SELECT * FROM ResourceCenter WHERE id=%d AND userId= '%s' ORDER BY sort ASC", id,userId);
			resultList = mCenterResourceCenterDao.queryBySql(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (resultList != null && resultList.size() > 0) {
			return resultList.get(0);
		}
		return null;
	}

	/**
	 * Returns every resource of the current user in sort order, or null if the query throws
	 * SQLException. Whatever list the DAO returns, empty included, is handed back as is.
	 */
	public List<ResourceCenter> queryResourceCenter() {
		try {
			String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
			String sql =
			String.format(Locale.US,"SELECT * FROM ResourceCenter WHERE userId= '%s' ORDER BY sort ASC", userId);
			return mCenterResourceCenterDao.queryBySql(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Upsert keyed by id: an existing row with this id for the current user is updated, otherwise
	 * the object is saved as new. Because the lookup is scoped to the current user, a row with the
	 * same id under another user is not found, so the save branch runs.
	 */
	public void saveResourceCenter(ResourceCenter resourceCenter) {
		try {
			ResourceCenter resourceCenterLast =
			queryByResourceId(resourceCenter.getId());
			if (resourceCenterLast != null) {
				mCenterResourceCenterDao.update(resourceCenter);
			}else {
				mCenterResourceCenterDao.save(resourceCenter);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存ResourceCenter
	 * 
	 * @param resourceCenters ResourceCenter列表
	 */
	public void saveResourceCenters(List<ResourceCenter> resourceCenters) {
		// Null or empty input does nothing. Otherwise each element is upserted in list order, with
		// one lookup and one write per element and no transaction around the loop.
		if (resourceCenters == null || resourceCenters.size() <= 0) {
			return;
		}

		for (ResourceCenter resourceCenter : resourceCenters) {
			saveResourceCenter(resourceCenter);
		}
	}
	
	/**
	 * The user id is passed twice because both the relation rows and the outer resource rows are
	 * filtered by owner. The user lookup here sits outside the try.
	 */
	public List<ResourceCenter> getTaskResourceCenter(long taskCatId) {
		String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
		String sql = String.format(Locale.US,
				"SELECT * FROM ResourceCenter WHERE " +
                           "id IN (SELECT resourceId FROM TaskResourceCenterRelation WHERE " +
						"categoryId=%d AND userId= '%s') AND " +
						"userId= '%s' " +
						"ORDER BY sort ASC", taskCatId,userId,userId);

		List<ResourceCenter> resultList = null;
		try {
			resultList = mCenterResourceCenterDao.queryBySql(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return resultList;
	}

	/**
	 * Adds a substring match on name: the format's %%%s%% becomes %term% in the SQL, so a term of
	 * math yields name like '%math%'. The term is quote-escaped before it is formatted in.
	 */
	public List<ResourceCenter> getTaskResourceCenterBySearchCondition(long taskCatId,String
	searchCondition) {
		String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
		String sql = String.format(Locale.US,
				"SELECT * FROM ResourceCenter WHERE " +
                           "id IN (SELECT resourceId FROM TaskResourceCenterRelation WHERE " +
						"categoryId=%d " +
						"AND userId= '%s') AND userId= '%s'" +
						" AND name like '%%%s%%' ORDER BY sort ASC", taskCatId,userId,userId
						,escapeSql(searchCondition));

		List<ResourceCenter> resultList = null;
		try {
			resultList = mCenterResourceCenterDao.queryBySql(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return resultList;
	}

	/**
	 * Keeps only linked resources whose id has a ResourceDownload row of the current user with
	 * status -3. The status goes in as a format argument, so the SQL reads status= -3.
	 */
	public List<ResourceCenter> getTaskResourceCenterDownloadComplete
	(long taskCatId) {
		String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
		String sql = String.format(Locale.US,
				"SELECT * FROM ResourceCenter WHERE " +
                           "id IN (SELECT resourceId FROM TaskResourceCenterRelation WHERE " +
						"resourceId IN (SELECT resourceId FROM ResourceDownload WHERE " +
						"userId= '%s' AND status= %d) AND categoryId=%d AND userId= '%s') " +
						"AND userId= '%s' ORDER BY sort ASC", userId, -3,
				taskCatId,userId,userId);


		List<ResourceCenter> resultList = null;
		try {
			resultList = mCenterResourceCenterDao.queryBySql(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return resultList;
	}

	/**
	 * Combines the status -3 download filter with the name filter. The arguments must follow the
	 * placeholders in this order: userId, -3, category id, userId, userId, then the escaped term.
	 */
	public List<ResourceCenter> getTaskResourceCenterDownloadCompleteBySearchCondition
			(long taskCatId,String searchCondition) {
		String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
		String sql = String.format(Locale.US,
				"SELECT * FROM ResourceCenter WHERE " +
                           "id IN (SELECT resourceId FROM TaskResourceCenterRelation WHERE " +
						"resourceId IN (SELECT resourceId FROM ResourceDownload WHERE " +
						"userId= '%s' AND status= %d) AND categoryId=%d AND userId= '%s') " +
						"AND userId= '%s'" +
						" AND name like '%%%s%%' ORDER BY sort ASC", userId, -3,
				taskCatId,userId,userId, escapeSql(searchCondition));

		List<ResourceCenter> resultList = null;
		try {
			resultList = mCenterResourceCenterDao.queryBySql(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return resultList;
	}

	/**
	 * Uses NOT IN, so it keeps linked resources that have no status -3 download row for the
	 * current user, including resources that have no download row at all.
	 */
	public List<ResourceCenter> getTaskResourceCenterDownloadUnComplete
			(long taskCatId) {
		String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
		String sql = String.format(Locale.US,
				"SELECT * FROM ResourceCenter WHERE " +
                           "id IN (SELECT resourceId FROM TaskResourceCenterRelation WHERE " +
						"resourceId NOT IN (SELECT resourceId FROM ResourceDownload WHERE " +
						"userId= '%s' AND status= %d) AND categoryId=%d AND userId= '%s') " +
						"AND userId= '%s' ORDER BY sort ASC", userId, -3,
				taskCatId,userId,userId);

		List<ResourceCenter> resultList = null;
		try {
			resultList = mCenterResourceCenterDao.queryBySql(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return resultList;
	}

	/**
	 * The same NOT IN download filter as getTaskResourceCenterDownloadUnComplete, with the name
	 * substring applied to the outer ResourceCenter rows.
	 */
	public List<ResourceCenter>
	getTaskResourceCenterDownloadUnCompleteBySearchCondition
			(long taskCatId,String searchCondition) {
		String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
		String sql = String.format(Locale.US,
				"SELECT * FROM ResourceCenter WHERE " +
                           "id IN (SELECT resourceId FROM TaskResourceCenterRelation WHERE " +
						"resourceId NOT IN (SELECT resourceId FROM ResourceDownload WHERE " +
						"userId= '%s' AND status= %d) AND categoryId=%d AND userId= '%s') " +
						"AND userId= '%s'" +
						" AND name like '%%%s%%' ORDER BY sort ASC", userId, -3,
				taskCatId,userId,userId,escapeSql(searchCondition));

		List<ResourceCenter> resultList = null;
		try {
			resultList = mCenterResourceCenterDao.queryBySql(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return resultList;
	}

	/**
	 * Public-category counterpart of getTaskResourceCenter, reading its links from
	 * PublicResourceCenterRelation instead.
	 */
	public List<ResourceCenter> getPublicResourceCenter(long publicCatId) {
		String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
		String sql = String.format(Locale.US,
				"SELECT * FROM ResourceCenter WHERE " +
                           "id IN (SELECT resourceId FROM PublicResourceCenterRelation WHERE " +
						"categoryId=%d AND userId= '%s') AND userId= '%s' ORDER BY sort ASC",
				publicCatId,userId,userId);

		List<ResourceCenter> resultList = null;
		try {
			resultList = mCenterResourceCenterDao.queryBySql(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return resultList;
	}

	/**
	 * Unlike the task searches, the name filter sits inside the relation subquery, as resourceId
	 * IN the ids of the user's resources whose name contains the term. The placeholders run
	 * userId, escaped term, category id, userId, userId.
	 */
	public List<ResourceCenter> getAllPublicResourceCenterBySearchCondition(long publicCatId,
																		 String
																				 searchCondition) {
		String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
		String sql = String.format(Locale.US,
				"SELECT * FROM ResourceCenter WHERE " +
                           "id IN (SELECT resourceId FROM PublicResourceCenterRelation WHERE " +
						"resourceId IN (SELECT id FROM ResourceCenter WHERE userId='%s' AND name like '%%%s%%') AND "+
						"categoryId=%d "+
						"AND userId= '%s') AND userId= '%s' ORDER BY sort ASC",
						userId,escapeSql(searchCondition),publicCatId,userId,userId);


		List<ResourceCenter> resultList = null;
		try {
			resultList = mCenterResourceCenterDao.queryBySql(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return resultList;
	}

	/**
	 * Public-category resources whose id has a ResourceDownload row of the current user with
	 * status -3.
	 */
	public List<ResourceCenter> getPublicResourceCenterDownloadComplete(long
			publicCatId) {
		String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
		String sql = String.format(Locale.US,
				"SELECT * FROM ResourceCenter WHERE " +
                           "id IN (SELECT resourceId FROM PublicResourceCenterRelation WHERE " +
						"resourceId IN (SELECT resourceId FROM ResourceDownload WHERE " +
						"userId= '%s' AND status= %d) AND categoryId=%d AND userId= '%s') " +
						"AND userId= '%s' ORDER BY sort ASC", userId, -3,
						publicCatId,userId,userId);

		List<ResourceCenter> resultList = null;
		try {
			resultList = mCenterResourceCenterDao.queryBySql(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return resultList;
	}

	/**
	 * Both the status -3 download filter and the name filter test the relation rows' resourceId. A
	 * resource is returned only if it passes both and is linked to the category.
	 */
	public List<ResourceCenter> getPublicResourceCenterDownloadCompleteBySearchCondition(long
																						  publicCatId,String searchCondition) {
		String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
		String sql = String.format(Locale.US,
				"SELECT * FROM ResourceCenter WHERE " +
                           "id IN (SELECT resourceId FROM PublicResourceCenterRelation WHERE " +
						"resourceId IN (SELECT resourceId FROM ResourceDownload WHERE " +
						"userId= '%s' AND status= %d) " +
						" AND resourceId IN (SELECT id FROM ResourceCenter WHERE userId='%s' AND name like '%%%s%%') AND categoryId=%d AND userId= '%s') " +
						"AND userId= '%s' ORDER BY sort ASC", userId, -3,userId,escapeSql(searchCondition),
						publicCatId,userId,userId);

		List<ResourceCenter> resultList = null;
		try {
			resultList = mCenterResourceCenterDao.queryBySql(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return resultList;
	}

	/**
	 * Public-category resources with no status -3 download row for the current user; resources
	 * never downloaded are included.
	 */
	public List<ResourceCenter> getPublicResourceCenterDownloadUnComplete(long
																				publicCatId) {
		String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
		String sql = String.format(Locale.US,
				"SELECT * FROM ResourceCenter WHERE " +
                           "id IN (SELECT resourceId FROM PublicResourceCenterRelation WHERE " +
						"resourceId NOT IN (SELECT resourceId FROM ResourceDownload WHERE " +
						"userId= '%s' AND status= %d) AND categoryId=%d AND userId= '%s') " +
						"AND userId= '%s' ORDER BY sort ASC", userId, -3,
						publicCatId,userId,userId);

		List<ResourceCenter> resultList = null;
		try {
			resultList = mCenterResourceCenterDao.queryBySql(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return resultList;
	}

	/**
	 * The NOT IN download filter and the name subquery both constrain the relation's resourceId.
	 * The escaped term is the fourth format argument.
	 */
	public List<ResourceCenter> getPublicResourceCenterDownloadUnCompleteBySearchCondition(long
																				publicCatId,String searchCondition) {
		String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
		String sql = String.format(Locale.US,
				"SELECT * FROM ResourceCenter WHERE " +
                           "id IN (SELECT resourceId FROM PublicResourceCenterRelation WHERE " +
						"resourceId NOT IN (SELECT resourceId FROM ResourceDownload WHERE " +
						"userId= '%s' AND status= %d) AND " +
						"resourceId IN (SELECT id FROM ResourceCenter WHERE userId='%s' AND name like '%%%s%%') AND categoryId=%d AND userId= '%s') " +
						"AND userId= '%s' ORDER BY sort ASC", userId, -3,userId,escapeSql(searchCondition),
						publicCatId,userId,userId);

		List<ResourceCenter> resultList = null;
		try {
			resultList = mCenterResourceCenterDao.queryBySql(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return resultList;
	}

	/**
	 * Code 0 lists every linked resource, 1 those without a status -3 download row, and 2 those
	 * with one. Any other value, for example 7, falls back to the code 0 query.
	 */
	public List<ResourceCenter> getPublicResourceCenterByCondition(long publicCatId, int
			Condition) {
		switch (Condition) {
			case 0:
				return getPublicResourceCenter(publicCatId);
			case 1:
				return getPublicResourceCenterDownloadUnComplete(publicCatId);
			case 2:
				return getPublicResourceCenterDownloadComplete(publicCatId);
			default:
				return getPublicResourceCenter(publicCatId);
		}
	}

	/**
	 * Same code mapping as getPublicResourceCenterByCondition, routed to the name-search variants.
	 * An unknown code searches across all linked resources.
	 */
	public List<ResourceCenter> getPublicResourceCenterBySearchCondition(long publicCatId, int
			Condition, String searchCondition) {
		switch (Condition) {
			case 0:
				return getAllPublicResourceCenterBySearchCondition(publicCatId, searchCondition);
			case 1:
				return getPublicResourceCenterDownloadUnCompleteBySearchCondition(publicCatId, searchCondition);
			case 2:
				return getPublicResourceCenterDownloadCompleteBySearchCondition(publicCatId, searchCondition);
			default:
				return getAllPublicResourceCenterBySearchCondition(publicCatId, searchCondition);
		}
	}

	/**
	 * Maps codes to the task-category queries: 0 or any unknown value gives all linked resources,
	 * 1 the NOT IN download variant and 2 the IN variant.
	 */
	public List<ResourceCenter> getTaskResourceCenterByCondition(long taskCenterId, int
			Condition) {
		switch (Condition) {
			case 0:
				return getTaskResourceCenter(taskCenterId);
			case 1:
				return getTaskResourceCenterDownloadUnComplete(taskCenterId);
			case 2:
				return getTaskResourceCenterDownloadComplete(taskCenterId);

			default:
				return getTaskResourceCenter(taskCenterId);
		}
	}

	/**
	 * The three-argument overload dispatches to the two-argument search methods. Code 0 and
	 * unknown codes resolve to the two-argument getTaskResourceCenterBySearchCondition, not back
	 * to this method.
	 */
	public List<ResourceCenter> getTaskResourceCenterBySearchCondition(long taskCenterId, int
			Condition, String searchCondition) {
		switch (Condition) {
			case 0:
				return getTaskResourceCenterBySearchCondition(taskCenterId, searchCondition);
			case 1:
				return getTaskResourceCenterDownloadUnCompleteBySearchCondition(taskCenterId, searchCondition);
			case 2:
				return getTaskResourceCenterDownloadCompleteBySearchCondition(taskCenterId, searchCondition);
			default:
				return getTaskResourceCenterBySearchCondition(taskCenterId, searchCondition);
		}
	}

}
