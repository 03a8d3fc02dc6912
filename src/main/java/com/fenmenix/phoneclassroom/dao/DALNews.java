/*
 * Provides one data-access object for news items, their categories, resources, per-user archive
 * rows, comments and collections kept in a local database. Each public method wraps one or a few
 * dao calls in a try block. Write methods return an ExecResult that starts as a failure carrying a
 * localized message and is set to success only if no SQLException is thrown. Read methods log the
 * error and return null, 0 or false instead. Most queries are scoped to the user from
 * ContentManagement: its id is used for archive and category links, and its server id for
 * collections and comments. Saves look up an existing row and then update or insert, and deleting
 * a news item cascades to its resources, files, collections and sign-in records.
 */
package com.fenmenix.phoneclassroom.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.common.file.FileManager;
import com.fenmenix.phoneclassroom.common.file.NotFoundSDCardException;
import com.fenmenix.phoneclassroom.dao.base.CategoryDao;
import com.fenmenix.phoneclassroom.dao.base.CollectionDao;
import com.fenmenix.phoneclassroom.dao.base.CollectionDirectoryDao;
import com.fenmenix.phoneclassroom.dao.base.NewsCommentDao;
import com.fenmenix.phoneclassroom.dao.base.NewsDao;
import com.fenmenix.phoneclassroom.dao.base.NewsResourceDao;
import com.fenmenix.phoneclassroom.dao.base.ResourceDao;
import com.fenmenix.phoneclassroom.dao.base.ResourceTypeDao;
import com.fenmenix.phoneclassroom.dao.base.UserCategoryDao;
import com.fenmenix.phoneclassroom.dao.base.UserNewsArchivesDao;
import com.fenmenix.phoneclassroom.model.BaseCachePool;
import com.fenmenix.phoneclassroom.model.Category;
import com.fenmenix.phoneclassroom.model.Collection;
import com.fenmenix.phoneclassroom.model.CollectionDirectory;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.NewsComment;
import com.fenmenix.phoneclassroom.model.NewsResource;
import com.fenmenix.phoneclassroom.model.Resource;
import com.fenmenix.phoneclassroom.model.ResourceType;
import com.fenmenix.phoneclassroom.model.UserCategory;
import com.fenmenix.phoneclassroom.model.UserNewsArchives;
import com.fenmenix.phoneclassroom.model.expand.CategoryTreeNode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Extends BaseDal, which supplies getStringByResouce for the failure messages. Every dao field
 * below is assigned once in the private constructor and never reassigned.
 */
public class DALNews extends BaseDal {
	public static final String TAG = DALNews.class.getName();
	
	/**
	 * Holds the single instance. It stays null until initDAL first runs, which is why
	 * getDefaultOrEmpty can return null.
	 */
	private static DALNews dalNews = null;
	
	/**
	 * getCategoryById and getNewsById read this pool before the database. saveCategory and
	 * saveNews add to it, and deleteNews removes from it.
	 */
	private BaseCachePool cachepool = null;
	private CategoryDao categoryDao = null;
	private UserCategoryDao userCategoryDao = null;
	private NewsDao newsDao = null;
	private ResourceDao resourceDao = null;
	private ResourceTypeDao resourceTypeDao = null;
	private UserNewsArchivesDao userNewsArchivesDao = null;
	private NewsCommentDao newsCommentDao = null;
	private CollectionDirectoryDao collectionDirectoryDao = null;
	private CollectionDao collectionDao = null;
	private NewsResourceDao newsResourceDao = null;
	/**
	 * Every dao is built from the context given to the first initDAL call; later contexts never
	 * reach this constructor.
	 */
	private DALNews(Context context){
		super(context);
		cachepool = BaseCachePool.getModelCachePool();
		categoryDao = new CategoryDao(context);
		userCategoryDao = new UserCategoryDao(context);
		newsDao = new NewsDao(context);
		resourceDao = new ResourceDao(context);
		resourceTypeDao = new ResourceTypeDao(context);
		userNewsArchivesDao = new UserNewsArchivesDao(context);
		newsCommentDao = new NewsCommentDao(context);
		collectionDirectoryDao = new CollectionDirectoryDao(context);
		collectionDao = new CollectionDao(context);
		newsResourceDao = new NewsResourceDao(context);
	}
	
	/**
	 * Creates the instance on the first call only. Later calls return it unchanged and ignore
	 * their context.
	 */
	public static DALNews initDAL(Context context){
		if(dalNews == null){
			dalNews = new DALNews(context);
		}
		return dalNews;
	}
	
	/**
	 * Returns the instance without creating it, so callers reached before any initDAL call get
	 * null.
	 */
	public static DALNews getDefaultOrEmpty(){
		return dalNews;
	}
	/**
	 * Removes collection rows that match both the news id and the directory id. No user column is
	 * in the filter, so matching rows of any user are removed. Success only means no SQLException
	 * was thrown, not that a row existed.
	 */
	public  ExecResult deleteCollection(String newsid,long directoryid){
		ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
		try{
			collectionDao.delete(new String[]{"newsid","directoryid"}, new String[]{String.valueOf(newsid),String.valueOf(directoryid)});
			result.setSuccess(true);
		}catch(SQLException e){
			Log.getHelper().log("Delete Collection Error:"+e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Removes every collection row for the news id, in any directory and for any user. deleteNews
	 * calls it after the news row itself has been deleted.
	 */
	public ExecResult deleteCollectionByNewsId(String id){
		ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
		try{
			collectionDao.delete(new String[]{"newsid"}, new String[]{String.valueOf(id)});
			result.setSuccess(true);
		}catch(SQLException e){
			Log.getHelper().log("Delete CollectionByNews Error:"+e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Clears all collection rows of one directory. deleteCollectionDirectory runs it before
	 * deleting the directory row.
	 */
	public ExecResult deleteCollectionByDirectory(long directoryid){
		ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
		try{
			collectionDao.delete(new String[]{"directoryid"}, new String[]{String.valueOf(directoryid)});
			result.setSuccess(true);
		}catch(SQLException e){
			Log.getHelper().log("Delete CollectionByDirectory Error:"+e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Upserts a collection keyed by news id, directory id and the current user's server id. The
	 * user part of the key comes from ContentManagement, not from the argument. When a row
	 * matches, its id is copied onto the argument, so update overwrites that row instead of saving
	 * a second one. If several rows match, only the first is used.
	 */
	public ExecResult saveCollection(Collection collection){
		ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
		try{
			List<Collection> list = collectionDao.query(new String[]{"newsid","directoryid","userid"}, new String[]{String.valueOf(collection.getNewsid()),
					String.valueOf(collection.getDirectoryid()),ContentManagement.getContentManagement().getCurrentUser().getServerid()});
			if(list != null && list.size() > 0){
				collection.setId(list.get(0).getId());
				collectionDao.update(collection);
			}else{
				collectionDao.save(collection);
			}
			result.setSuccess(true);
		}catch(SQLException e){
			Log.getHelper().log("Save Collection Error:"+e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Counts this user's collection rows for one news item. The raw query returns rows as String
	 * arrays, so the single COUNT value is parsed from the first cell; a row {"2"} gives 2. COUNT
	 * always yields one row, so the 0 fallback is reached only when the query throws.
	 */
	public int getCollectionCountByNewsId(String newsid){
		try{
			List list = collectionDao.queryRaw("SELECT COUNT(*) FROM Collection WHERE newsid = ? AND userId = ? ", String.valueOf(newsid),ContentManagement.getContentManagement().getCurrentUser().getServerid());
			if(list != null && list.size() > 0){
				return Integer.parseInt(((String[]) list.get(0))[0]);
			}
		}catch(SQLException e){
			Log.getHelper().log("Query getCollectionCountByNewsId Error:"+e.getMessage());
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Counts the current user's collection rows in one directory. The raw SQL names the Collection
	 * table, so the table counted is set by the SQL, not by the dao it is issued through.
	 */
	public int getCollectionCountByDirectoryId(long directoryid){
		try{
			List list = collectionDirectoryDao.queryRaw("SELECT COUNT(*) FROM Collection WHERE directoryid = ? AND userId = ? ", String.valueOf(directoryid),ContentManagement.getContentManagement().getCurrentUser().getServerid());
			if(list != null && list.size() > 0){
				return Integer.parseInt(((String[]) list.get(0))[0]);
			}
		}catch(SQLException e){
			Log.getHelper().log("Query getCollectionDirectoryCount Error:"+e.getMessage());
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Counts the directories owned by the current user, matched by server id. Returns 0 when the
	 * query fails.
	 */
	public int getCollectionDirectoryCount(){
		try{
			List list = collectionDirectoryDao.queryRaw("SELECT COUNT(*) FROM CollectionDirectory WHERE userId = ?",ContentManagement.getContentManagement().getCurrentUser().getServerid());
			if(list != null && list.size() > 0){
				return Integer.parseInt(((String[]) list.get(0))[0]);
			}
		}catch(SQLException e){
			Log.getHelper().log("Query getCollectionDirectoryCount Error:"+e.getMessage());
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Upserts a directory by its id: an existing row with that id is updated, otherwise the
	 * argument is saved. No name or user check happens here; existed performs the separate name
	 * check.
	 */
	public ExecResult saveCollectionDirectory(CollectionDirectory directory){
		ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
		try{
			List<CollectionDirectory> list = collectionDirectoryDao.query("id", String.valueOf(directory.getId()));
			if(list != null && list.size() > 0){
				collectionDirectoryDao.update(directory);
			}else{
				collectionDirectoryDao.save(directory);
			}
			result.setSuccess(true);
		}catch(SQLException e){
			Log.getHelper().log("Save CollectionDirectory Error:"+e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Collections in the directory are removed first. That call traps its own SQLException and its
	 * ExecResult is ignored here, so only a failing directory delete turns this result into a
	 * failure.
	 */
	public ExecResult deleteCollectionDirectory(CollectionDirectory directory){
		ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
		try{
			deleteCollectionByDirectory(directory.getId());
			collectionDirectoryDao.delete(directory);
			result.setSuccess(true);
		}catch(SQLException e){
			Log.getHelper().log("Delete CollectionDirectory Error:"+e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * True when a directory with the same name exists for the current user's server id. A failed
	 * query also gives false, which looks the same as no match.
	 */
	public boolean existed(CollectionDirectory directory){
		boolean result = false;
		try{
			List<CollectionDirectory> list = collectionDirectoryDao.query(new String[]{"name","userid"}, 
					new String[]{String.valueOf(directory.getName()),ContentManagement.getContentManagement().getCurrentUser().getServerid()});
			if(list != null && list.size() > 0){
				result = true;
			}
		}catch(SQLException e){
			Log.getHelper().log("Exist CollectionDirectory Error:"+e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Returns all directories of the current user, matched on userid with the server id. Returns
	 * null on a query failure, so callers must handle null as well as an empty list.
	 */
	public List<CollectionDirectory> getCollectionDirectoryList(){
		try{
			return collectionDirectoryDao.query("userid",ContentManagement.getContentManagement().getCurrentUser().getServerid());
		}catch(SQLException e){
			Log.getHelper().log("Query CollectionDirectoryList Error:");
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the first directory row with the given id, or null when none exists or the query
	 * fails.
	 */
	public CollectionDirectory getCollectionDirectoryByID(long id){
		try{
			List<CollectionDirectory> list = collectionDirectoryDao.query("id", String.valueOf(id));
			if(list != null && list.size() > 0){
				return list.get(0);
			}
		}catch(SQLException e){
			Log.getHelper().log(String.format("Query CollectionDirectoryByID Error.id: %d", id));
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Inserts the user-category link only when getUserCategory finds none. A repeated call leaves
	 * the existing row untouched and still reports success. getUserCategory reports its own query
	 * errors as null, which leads here to an insert attempt.
	 */
	public ExecResult saveUserCategory(UserCategory userCategory){
		ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
		try{
			UserCategory uc = getUserCategory(userCategory.getUserId(),userCategory.getCategoryId());
			if(uc == null){
				userCategoryDao.save(userCategory);
			}
			result.setSuccess(true);
		}catch(SQLException e){
			Log.getHelper().log("Save saveUserCategory Error:"+e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Both ids are longs written into the SQL with Locale.US, so the digits stay ASCII. User 7 and
	 * category 12 give WHERE UserId = 7 AND CategoryId = 12. Only the first matching row is
	 * returned.
	 */
	public UserCategory getUserCategory(long userId,long categoryid){
		try{
			String sql = String.format(Locale.US, "SELECT distinct * FROM UserCategory WHERE UserId = %d AND CategoryId = %d;", userId,categoryid);
			List<UserCategory> list = userCategoryDao.queryBySql(sql);
			if(list != null && list.size() > 0){
				return list.get(0);
			}
		}catch(SQLException e){
			Log.getHelper().log("Query getUserCategoryList Error:");
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Removes one user's link to a category; other users' links to the same category stay.
	 */
	public ExecResult deleteUserCategory(long userId,long categoryId){
		ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
		try{
			userCategoryDao.delete(new String[]{"categoryId","userId"}, new String[]{String.valueOf(categoryId),String.valueOf(userId)});
			result.setSuccess(true);
		}catch(SQLException e){
			Log.getHelper().log("Delete UserCategory Error:"+e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Removes the links of every user to the category. deleteCategory runs this before deleting
	 * the category row.
	 */
	public ExecResult deleteUserCategory(long categoryId){
		ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
		try{
			userCategoryDao.delete(new String[]{"categoryId"}, new String[]{String.valueOf(categoryId)});
			result.setSuccess(true);
		}catch(SQLException e){
			Log.getHelper().log("Delete UserCategory Error:"+e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns all category links of one user. DISTINCT * collapses only rows that are identical in
	 * every column. Returns null on failure.
	 */
	public List<UserCategory> getUserCategoryList(long userId){
		try{
			String sql = String.format(Locale.US, "SELECT distinct * FROM UserCategory WHERE UserId = %d;", userId);
			return userCategoryDao.queryBySql(sql);
		}catch(SQLException e){
			Log.getHelper().log("Query getUserCategoryList Error:");
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * True when some user other than userId is still linked to categoryId. Links (1,9) and (2,9),
	 * with userId 1 and category 9, give true. A failed query returns false, the same as no other
	 * user.
	 */
	public boolean isCategoryUsingByOtherUsers(long userId,long categoryId){
		try{
			String sql = String.format(Locale.US, "SELECT * FROM UserCategory WHERE UserId <> %d AND CategoryId = %d;", userId,categoryId);
			List<UserCategory> list = userCategoryDao.queryBySql(sql);
			if(list != null && list.size() > 0){
				return true;
			}
		}catch(SQLException e){
			Log.getHelper().log("Query getUserCategoryList Error:");
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Upserts the category by id, then passes it to the cache pool. The cache step runs only if
	 * the write did not throw, since an SQLException jumps straight to the catch.
	 */
	public ExecResult saveCategory(Category category){
		ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
		try{
			List<Category> list = categoryDao.query("id", String.valueOf(category.getId()));
			if(list != null && list.size() > 0){
				categoryDao.update(category);
			}else{
				categoryDao.save(category);
			}
			cachepool.cache(category);
			result.setSuccess(true);
		}catch(SQLException e){
			Log.getHelper().log("Save Category Error:"+e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * User links are removed first through deleteUserCategory, whose result is ignored. Only the
	 * category delete's own SQLException makes this return failure. Subcategories and news of the
	 * category are not touched here.
	 */
	public ExecResult deleteCategory(Category category){
		ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
		try{
			deleteUserCategory(category.getId());
			categoryDao.delete(category);
			result.setSuccess(true);
		}catch(SQLException e){
			Log.getHelper().log("Delete Category Error:"+e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	public Category getCategoryById(long id){
		// The cache pool is tried first, and the database is queried only on a miss. A row found
		// in the database is returned without being added to the cache. Null means neither source
		// had the id, or the query failed.
		Category category = cachepool.getCategoryFromCache(id);
		if(category == null){
			try{
				List<Category> list = categoryDao.query("id", String.valueOf(id));
				if(list != null && list.size() > 0){
					category = list.get(0);
				}
			}catch(SQLException e){
				Log.getHelper().log(String.format("Query News Error.id: %d", id));
				e.printStackTrace();
			}
		}
		
		return category;
	}
	
	/**
	 * Returns categories that hold at least one news item with an archive row for the current
	 * user. The user's local id, not the server id, is appended as a number. DISTINCT removes
	 * repeats when a category has several such news items.
	 */
	public List<Category> getCategoryList(){

		try{
			StringBuilder sql = new StringBuilder();
		    sql.append("SELECT distinct c.* FROM Category c JOIN news n ON c.[id] = n.[categoryId] JOIN UserNewsArchives a ON n.[id] = a.[newsid] WHERE a.[userid] = ");
		    sql.append(ContentManagement.getContentManagement().getCurrentUser().getId());
			return categoryDao.queryBySql(sql.toString());
		}catch(SQLException e){
			Log.getHelper().log("Query CategoryList Error:");
			e.printStackTrace();
		}
		return null;
	}
	
	
	
	
	/**
	 * Returns categories linked to the current user whose token differs from the given one.
	 * sqlEscapeString wraps the token in single quotes and doubles any inner quote, so ab'c
	 * becomes 'ab''c'. A null token becomes the text null and is compared as that string.
	 */
	public List<Category> getNeedDeleteCategoryList(String token){
		try{
			StringBuilder sql = new StringBuilder();
			sql.append(String.format(Locale.US, "SELECT c.* FROM Category c JOIN UserCategory uc ON c.[id] = uc.categoryid WHERE uc.userid = %d AND c.token <> %s", 
					ContentManagement.getContentManagement().getCurrentUser().getId(),DatabaseUtils.sqlEscapeString(String.valueOf(token))));
			return categoryDao.queryBySql(sql.toString());
		}catch(SQLException e){
			Log.getHelper().log("Query getNeedDeleteCategoryList Error:");
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Top-level means parentid 0, and the -2L and -3L arguments are written as -2 and -3. Results
	 * are ordered by orderNum ascending, with ties broken by the higher id first.
	 */
	public List<Category> getTopCategoryList(){
		try{
			// top-level categories of the current user, without categories -2 and -3
			String sql = String.format(Locale.US, "SELECT distinct c.* FROM Category c JOIN UserCategory uc ON c.[id] = uc.categoryid WHERE c.parentid = %d AND uc.userid = %d AND c.id NOT IN (%s, %s) ORDER BY c.[orderNum] ASC, c.[id] DESC", 
					0L , ContentManagement.getContentManagement().getCurrentUser().getId(),-2L,-3L);
			return categoryDao.queryBySql(sql);
		}catch(SQLException e){
			Log.getHelper().log("Query getTopCategoryList Error:");
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Runs the same query as getTopCategoryList, but only id 3 is left out, so categories -2 and
	 * -3 are listed when the user is linked to them.
	 */
	public List<Category> getTopCategoryListWithRdpac(){
		try{
			String sql = String.format(Locale.US, "SELECT distinct c.* FROM Category c JOIN UserCategory uc ON c.[id] = uc.categoryid WHERE c.parentid = %d AND uc.userid = %d AND c.id NOT IN (3) ORDER BY c.[orderNum] ASC, c.[id] DESC", 
					0L , ContentManagement.getContentManagement().getCurrentUser().getId());
			return categoryDao.queryBySql(sql);
		}catch(SQLException e){
			Log.getHelper().log("Query getTopCategoryListWithRdpac Error:");
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the direct children of categoryId that are linked to the current user. The first
	 * format argument is the literal 0 used in c.id <> 0, which keeps a row with id 0 out of the
	 * result, so asking for the children of 0 cannot return that row itself.
	 */
	public List<Category> getSubCategoryList(long categoryId){
		try{
			String sql = String.format(Locale.US, "SELECT distinct c.* FROM Category c JOIN UserCategory uc ON c.[id] = uc.categoryid WHERE c.id <> %d AND c.parentid = %d AND uc.userid = %d ORDER BY c.[orderNum] ASC, c.[id] DESC", 
					0L , categoryId, ContentManagement.getContentManagement().getCurrentUser().getId());
			
			return categoryDao.queryBySql(sql);
		}catch(SQLException e){
			Log.getHelper().log("Query getSubCategoryList Error:");
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Builds the tree depth first: each child returned by getSubCategoryList gets its own subtree
	 * before being attached. A null child list from a failed query just leaves the node without
	 * children. Any Exception in the whole call yields null, and a null child subtree is skipped.
	 * Parent links must form a tree, because a cycle would recurse without end.
	 */
	public CategoryTreeNode getCategoryTrees(Category category){
		try{
			CategoryTreeNode node = new CategoryTreeNode(category);
			
			List<Category> childCategories = getSubCategoryList(category.getId());
			if(childCategories != null && childCategories.size() > 0){
				for(Category ccategory : childCategories){
					CategoryTreeNode ccategoryTree = getCategoryTrees(ccategory); 
					if(ccategoryTree != null){
						node.addChildCategoryTreeNode(ccategoryTree);
					}
				}
			}
			return node;
		}catch(Exception e){
			Log.getHelper().log("Query getCategoryTrees Error:");
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the first link row for the news id and resource id pair, or null. In NewsResource
	 * the news column is named newId.
	 */
	public NewsResource getNewsResource(String newId,long resourceId){
		try{
			List<NewsResource> list = newsResourceDao.query(new String[]{"newId","resourceId"}, new String[]{String.valueOf(newId),String.valueOf(resourceId)});
			if(list != null && list.size() > 0){
				return list.get(0);
			}
		}catch(SQLException e){
			Log.getHelper().log("Get NewsResource Error:"+e.getMessage());
			e.printStackTrace();
		}
		
		return null;
	}
	/**
	 * Looks up a link row by its own primary id, returning null when absent or on failure.
	 */
	public NewsResource getNewsResource(long id){
		try{
			List<NewsResource> list = newsResourceDao.query(new String[]{"id"}, new String[]{String.valueOf(id)});
			if(list != null && list.size() > 0){
				return list.get(0);
			}
		}catch(SQLException e){
			Log.getHelper().log("Get NewsResource Error:"+e.getMessage());
			e.printStackTrace();
		}
		
		return null;
	}
	/**
	 * Upserts the link by id. The looked-up row only serves as an existence check and is not
	 * merged into the argument.
	 */
	public ExecResult saveNewsResource(NewsResource newsResource){
		ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
		try{
			List<NewsResource> list = newsResourceDao.query("id", String.valueOf(newsResource.getId()));
			NewsResource nr = null;
			if(list != null && list.size() > 0){
				nr = list.get(0);
			}
			if(nr != null){
				newsResourceDao.update(newsResource);
			}else{
				newsResourceDao.save(newsResource);
			}
			result.setSuccess(true);
		}catch(SQLException e){
			Log.getHelper().log("Save NewsResource Error:"+e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Upserts a resource type by id, updating when a row with that id exists and saving otherwise.
	 */
	public ExecResult saveResourceType(ResourceType resourceType){
		ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
		try{
			List<ResourceType> list = resourceTypeDao.query("id", String.valueOf(resourceType.getId()));
			if(list != null && list.size() > 0){
				resourceTypeDao.update(resourceType);
			}else{
				resourceTypeDao.save(resourceType);
			}
			result.setSuccess(true);
		}catch(SQLException e){
			Log.getHelper().log("Save ResourceType Error:"+e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Existence is checked through getResourceById, which returns null on a query error. A failed
	 * lookup therefore leads to a save attempt rather than an update.
	 */
	public ExecResult saveResource(Resource resource){
		ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
		try{
			Resource r = getResourceById(resource.getId());
			if(r != null){
				resourceDao.update(resource);
			}else{
				resourceDao.save(resource);
			}
			result.setSuccess(true);
		}catch(SQLException e){
			Log.getHelper().log("Save Resource Error:"+e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns the first resource with the id, or null. Errors are logged together with the id.
	 */
	public Resource getResourceById(long id){
		
		try{
			List<Resource> list = resourceDao.query("id", String.valueOf(id));
			if(list != null && list.size() > 0){
				return list.get(0);
			}
		}catch(SQLException e){
			Log.getHelper().log("getResourceById:["+id+"]; Error:"+e.getMessage());
			e.printStackTrace();
		}
		
		return null;
	}
	/**
	 * The news id is escaped and quoted into the SQL. Only resources of typeId 4 linked to the
	 * news are considered, lowest displayOrder first, and LIMIT 0,1 keeps at most one row. Returns
	 * null when none match or the query fails.
	 */
	public Resource getFirstMovieResource(String newsid){
		try{
			String sql = String.format("SELECT r.* FROM Resource r JOIN NewsResource nr ON r.[id] = nr.[resourceid] WHERE nr.[newId] = %s AND r.[typeId] = 4 ORDER BY r.[displayOrder] ASC LIMIT 0,1;", DatabaseUtils.sqlEscapeString(String.valueOf(newsid)));
			List<Resource> list = resourceDao.queryBySql(sql);
			if(list != null && list.size() > 0){
				return list.get(0);
			}
		}catch(SQLException e){
			Log.getHelper().log(String.format("Query getFirstMovieResource Error: [newsid:%s]:%s",newsid, e.getMessage()));
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Returns the resources linked to the news with the given type id, in no declared order. The
	 * type id is written into the SQL as a plain number.
	 */
	public List<Resource> getResourceList(String newsId, long typeId){
		try{
			StringBuilder sql = new StringBuilder();
		
			sql.append(String.format("SELECT r.* FROM Resource r JOIN NewsResource nr ON r.[id] = nr.[resourceid] WHERE nr.[newId] = %s AND r.[typeId] = %s", DatabaseUtils.sqlEscapeString(String.valueOf(newsId)),String.valueOf(typeId)));
			return resourceDao.queryBySql(sql.toString());
		}catch(SQLException e){
			Log.getHelper().log(String.format("Query GetResourceList Error: [newsid:%s].[typeid:%s]",newsId, typeId));
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * A null news gives null without a query, so deleteResourceByNews does nothing for a null
	 * argument.
	 */
	public List<Resource> getResourceListByNews(News news){
		if(news != null){
			return getResourceListByNewsId(news.getId());
		}
		return null;
	}
	
	/**
	 * Returns all resources linked to the news, ordered by displayOrder ascending. The news id is
	 * escaped into the SQL with sqlEscapeString.
	 */
	public List<Resource> getResourceListByNewsId(String newsid){
		try{
			StringBuilder sql = new StringBuilder();
			sql.append(" SELECT r.* FROM Resource r JOIN NewsResource nr ON r.[id] = nr.[resourceid] ");
			sql.append(String.format(" WHERE nr.[newId] = %s ORDER BY displayOrder ASC ",DatabaseUtils.sqlEscapeString(String.valueOf(newsid))));
			return resourceDao.queryBySql(sql.toString());
		}catch(SQLException e){
			Log.getHelper().log("Query ResourceList Error:newsid:"+newsid);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Counts link rows that attach resource rid to any news other than newsid; rid is inlined as a
	 * number and newsid is bound as a parameter. For a resource linked to news A and B, asking
	 * with A counts 1 and gives true. The count stays 0 on a query error, so a failure reads as
	 * not used elsewhere.
	 */
	public boolean resourceUseingOtherNews(long rid,String newsid){
		int count = 0;
		try{
			StringBuilder sql = new StringBuilder();
			sql.append(String.format("SELECT count(1) FROM NewsResource WHERE resourceid = %s and newid <> ?",String.valueOf(rid)));
			List list = resourceDao.queryRaw(sql.toString(), String.valueOf(newsid));
			if(list != null && list.size() > 0){
				count = Integer.parseInt(((String[]) list.get(0))[0]);
			}
		}catch(SQLException e){
			Log.getHelper().log("Query getReadedNewsCount Error:"+e.getMessage());
			e.printStackTrace();
		}
		
		return count <= 0 ? false : true;
	}
	/**
	 * Link rows for this news are removed first. Each resource row and its file are deleted only
	 * if no other news item still links to it. If the news has no resources, nothing is deleted,
	 * not even its image.
	 */
	public void deleteResourceByNews(News news){
		try{
			List<Resource> list = getResourceListByNews(news);
			if(list != null && list.size() > 0){
				// Links are removed before the loop. The shared-use check already excludes this
				// news id, so this order does not change which resources count as shared.
				newsResourceDao.delete(new String[]{"newId"}, new String[]{String.valueOf(news.getId())});
				for(Resource resource : list){
					if(resourceUseingOtherNews(resource.getId(),news.getId())){
						continue;
					}
					// The row is deleted before its file. A missing SD card only skips the file
					// removal for this resource and the loop goes on. An SQLException from a
					// delete stops the remaining resources and the image step.
					resourceDao.delete(resource);
					try{
						// Picture resources are removed from storage by URL; any other resource is
						// removed through FileManager by its id.
						if(resource.isPictureType()){
							FileManager.getFileManager().deleteImageResource(resource.getUrl());
						}else{
							FileManager.getFileManager().deleteFileResource(resource.getId());
						}
					}catch(NotFoundSDCardException e){
						Log.d(TAG, "deleteResourceByNews:"+e.getMessage());
					}
					
				}
				// The news image is removed only when its path holds non-blank text, and only
				// after every resource has been handled.
				if(news.getImagepath() != null && news.getImagepath().trim().length() > 0){
					FileManager.getFileManager().deleteImageResource(news.getImagepath());
				}
			}
		}catch(SQLException e){
			Log.getHelper().log("Delete ResourceList Error:newsid:"+news.getId());
			e.printStackTrace();
		}
	}
	/**
	 * Counts the current user's archive rows marked isRead = 1. The join with News leaves out
	 * archive rows whose news row no longer exists. The user id is bound as a string parameter.
	 */
	public int getReadedNewsCount(){
		int count = 0;
		try{
			List list = userNewsArchivesDao.queryRaw("SELECT COUNT(1) from UserNewsArchives a JOIN News n ON a.[newsid] = n.[id] WHERE a.userId = ? AND a.[isRead] = 1 ", String.valueOf(ContentManagement.getContentManagement().getCurrentUser().getId()));
			if(list != null && list.size() > 0){
				count = Integer.parseInt(((String[]) list.get(0))[0]);
			}
		}catch(SQLException e){
			Log.getHelper().log("Query getReadedNewsCount Error:"+e.getMessage());
			e.printStackTrace();
		}
		
		return count;
	}
	/**
	 * Returns the current user's read news, newest publishDate first. Each item is given this
	 * instance through setDalNews before the list is returned.
	 */
	public List<News> getReadedNewsList(){
		try{
			List<News> list = newsDao.queryNewsBySql("SELECT n.* from UserNewsArchives a JOIN News n ON a.[newsid] = n.[id] WHERE userId = ? AND a.[isRead] = 1 ORDER BY n.[publishDate] DESC",String.valueOf(ContentManagement.getContentManagement().getCurrentUser().getId()));
			if(list != null){
				for(News news : list){
					news.setDalNews(this);
				}
			}
			return list;
		}catch(SQLException e){
			Log.getHelper().log("Query getReadedNewsList Error:"+e.getMessage());
			e.printStackTrace();
		}
		
		return null;
	}
	/**
	 * Runs the same count as getReadedNewsCount, but on isSupport = 1.
	 */
	public int getSupportedNewsCount(){
		int count = 0;
		try{
			List list = userNewsArchivesDao.queryRaw("SELECT COUNT(1) from UserNewsArchives a JOIN News n ON a.[newsid] = n.[id] WHERE a.userId = ? AND a.[isSupport] = 1 ", String.valueOf(ContentManagement.getContentManagement().getCurrentUser().getId()));
			if(list != null && list.size() > 0){
				count = Integer.parseInt(((String[]) list.get(0))[0]);
			}
		}catch(SQLException e){
			Log.getHelper().log("Query getSupportedNewsCount Error:"+e.getMessage());
			e.printStackTrace();
		}
		
		return count;
	}
	/**
	 * Returns the current user's supported news, newest first, each given this instance through
	 * setDalNews.
	 */
	public List<News> getSupportedNewsList(){
		try{
			List<News> list = newsDao.queryNewsBySql("SELECT n.* from UserNewsArchives a JOIN News n ON a.[newsid] = n.[id] WHERE userId = ? AND a.[isSupport] = 1 ORDER BY n.[publishDate] DESC",String.valueOf(ContentManagement.getContentManagement().getCurrentUser().getId()));
			if(list != null){
				for(News news : list){
					news.setDalNews(this);
				}
			}
			return list;
		}catch(SQLException e){
			Log.getHelper().log("Query getSupportedNewsList Error:"+e.getMessage());
			e.printStackTrace();
		}
		
		return null;
	}
	public List<News> getNewsListByKeyword(String keyword){
		try{
			StringBuffer querySQL = new StringBuffer();
			querySQL.append(" SELECT distinct * FROM ( ");
			querySQL.append(" SELECT n.* FROM News n JOIN Category c ON n.[categoryId] = c.[id] JOIN UserNewsArchives a ON a.[newsid] = n.[id] ");
			// String.format below fills the two %d markers with the user id. The ? markers are
			// left for the bound keyword pattern.
			querySQL.append(" WHERE (n.title LIKE ? OR n.content LIKE ? OR c.name LIKE ? ) AND a.userid = %d ");
			// This second branch finds news through the name of any linked resource. UNION drops
			// rows found by both branches, and the outer DISTINCT and ORDER BY apply to the merged
			// set.
			querySQL.append(" UNION SELECT n.* FROM News n JOIN NewsResource nr ON n.[id] = nr.[newid] JOIN Resource r ON r.[id] = nr.[resourceid] JOIN UserNewsArchives a ON a.[newsid] = n.[id] ");
			querySQL.append(" WHERE r.[name] LIKE ? AND a.userid = %d ");
			querySQL.append(" ) ORDER BY publishDate DESC ");
			
			
			long userid = ContentManagement.getContentManagement().getCurrentUser().getId();
			String sql = String.format(Locale.US, querySQL.toString(), userid,userid);
			// the keyword is bound as a parameter instead of being inlined into the SQL
			String pattern = "%" + keyword + "%";
			// The four bindings fill the four LIKE markers in order. Wildcard characters inside
			// the keyword keep their LIKE meaning, so keyword a_c also matches abc. A null keyword
			// becomes %null%.
			List<News> list = newsDao.queryNewsBySql(sql, pattern, pattern, pattern, pattern);
			if(list != null){
				for(int i =0; i < list.size(); i++){
					list.get(i).setDalNews(this);
				}
			}
			return list;
		}catch(SQLException e){
			Log.getHelper().log("Query getNewsListByKeyword Error:"+e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Returns news the current user collected into one directory, matched by server id, newest
	 * first. The directory id is formatted into the SQL and the user id is bound.
	 */
	public List<News> getNewsByCollectionDirectoryId(long directoryid){
		try{
			String sql = String.format(Locale.US, "SELECT n.* FROM News n JOIN Collection c ON n.[id] = c.newsid WHERE c.[directoryid] = %d AND userid = ? ORDER BY n.[publishDate] DESC", 
					directoryid);
			List<News> list = newsDao.queryNewsBySql(sql, String.valueOf(ContentManagement.getContentManagement().getCurrentUser().getServerid()));
			if(list != null){
				for(int i =0; i < list.size(); i++){
					list.get(i).setDalNews(this);
				}
			}
			return list;
			
		}catch(SQLException e){
			Log.getHelper().log("Query getNewsByCollectionDirectoryId Error:"+e.getMessage());
			e.printStackTrace();
		}
		
		return null;
	}
	/**
	 * The cache is tried first, then the database on a miss. Either way the returned item is given
	 * this instance through setDalNews. A database hit is not put into the cache here.
	 */
	public News getNewsById(String id){
		News news = cachepool.getNewsFromCache(id);
		try{
			if(news == null){
				List<News> list = newsDao.query("id", String.valueOf(id));
				if(list != null && list.size() > 0){
					news = list.get(0);
				}
			}
			if(news != null){
				news.setDalNews(this);
			}
		}catch(SQLException e){
			Log.getHelper().log("Query News Error:id:"+id);
			e.printStackTrace();
		}
		
		return news;
	}
	/**
	 * Existence is decided through getNewsById, so an item found only in the cache counts as
	 * existing and is updated rather than saved. After the write the argument is passed to the
	 * cache pool, which getNewsById reads first.
	 */
	public ExecResult saveNews(News news){
		ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
		try{
			News n = getNewsById(news.getId());
			if(n != null){
				newsDao.update(news);
			}else{
				newsDao.save(news);
			}
			cachepool.cache(news);
			result.setSuccess(true);
		}catch(SQLException e){
			Log.getHelper().log("Save News Error:"+e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Resources are found through their link rows and removed first, then the news row, its
	 * collections, its sign-in records through DALSignin, and finally the cache entry.
	 * deleteResourceByNews and deleteCollectionByNewsId trap their own SQL errors. Any
	 * SQLException that reaches this catch skips the remaining steps, including the cache removal.
	 */
	public void deleteNews(News news){
		try{
			deleteResourceByNews(news);
			newsDao.delete(news);
			deleteCollectionByNewsId(news.getId());
			DALSignin.getDefaultOrEmpty().deleteSigninRecordsByNews(news);
			cachepool.remove(news);
		}catch(SQLException e){
			Log.getHelper().log("Delete News Error:id:"+news.getId());
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns archive rows of any user for news in one category whose news userid equals the
	 * current user's id. No archive userid filter is applied. Each row is given this instance
	 * through setDalNews.
	 */
	public List<UserNewsArchives> getUserNewsArchivesByCategoryId(long categoryId){
		try{
			String sql = String.format(Locale.US, "select a.* from UserNewsArchives a JOIN News n ON a.[newsid] = n.[id] WHERE n.[categoryId] = %d  AND n.userid = %d ", categoryId,ContentManagement.getContentManagement().getCurrentUser().getId());
			List<UserNewsArchives> list = userNewsArchivesDao.queryUserNewsArchivesBySql(sql);
			if(list != null){
				for(int i =0; i < list.size(); i++){
					list.get(i).setDalNews(this);
				}
			}
			return list;
		}catch(SQLException e){
			Log.getHelper().log(String.format("Query getUserNewsArchivesByCategoryId:[%d] Error:%s",categoryId, e.getMessage()));
			e.printStackTrace();
		}
		return null;
	}
	public List<UserNewsArchives> getUserNewsArchivesList(long categoryId,int readType,long resourceType,int offset,int count){
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT a.* from UserNewsArchives a JOIN News n ON a.[newsid] = n.[id] ");
			// A non-zero resourceType joins the distinct ids of news that have at least one
			// resource of that type. A news item with several such resources therefore still
			// yields one row.
			if(resourceType != 0){
				sql.append(String.format(" JOIN (SELECT distinct nr.[newId] FROM Resource r JOIN NewsResource nr ON r.[id] = nr.[resourceid] WHERE r.[typeId] = %s) r ON a.[newsid] = r.newid ",resourceType));
			}
			sql.append(String.format(" WHERE a.userid = %s ",ContentManagement.getContentManagement().getCurrentUser().getId()));

			// read type 2 means no filter on compulsory
			if(readType != 2){
				// Any readType other than 2 is compared with the compulsory column; 1 keeps only
				// rows with compulsory = 1.
				sql.append(String.format(" AND a.[compulsory] = %s ", readType));
			}
			// A non-zero category also matches all of its descendants linked to the user. Category
			// 10 with child 11 and grandchild 12 gives in (10,11,12).
			if(categoryId != 0){
				sql.append(" AND n.[categoryId] in (");
				sql.append(categoryId);
				List<Category> subCategories = getSubCategorys(categoryId);
				if(subCategories != null && subCategories.size() > 0){
					for(int i=0;i < subCategories.size();i++){
						Category subCategory = subCategories.get(i); 
						sql.append(',');
						sql.append(subCategory.getId());
					}
				}
				sql.append(")");
			}
			// Unread rows come first, and each group is ordered newest first. Offset 20 and count
			// 10 give LIMIT 20, 10, which returns the 21st to 30th rows.
			sql.append(String.format(Locale.US, " ORDER BY a.[isRead] ASC, n.[publishDate] DESC LIMIT %d, %d",offset,count));
			Log.d(TAG, sql.toString());
			List<UserNewsArchives> list = userNewsArchivesDao.queryUserNewsArchivesBySql(sql.toString());
			if(list != null){
				for(int i =0; i < list.size(); i++){
					list.get(i).setDalNews(this);
				}
			}
			return list;
		}catch(SQLException e){
			Log.getHelper().log(String.format("Query GetUserNewsArchivesList:[categoryid:%d].[readType:%d].[resourceType:%d] Error:%s",categoryId, readType,resourceType, e.getMessage()));
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Collects every descendant of categoryId linked to the current user, depth first: the direct
	 * children are added, then each child's own descendants in turn. Never returns null. A query
	 * failure at one level leaves that level empty but keeps what the caller already gathered.
	 * Parent links must not form a cycle, or the recursion does not end.
	 */
	private List<Category> getSubCategorys(long categoryId){
		List<Category> categories = new ArrayList<Category>();
		try{
			StringBuilder sql = new StringBuilder();
			sql.append(String.format("SELECT c.* FROM Category c JOIN UserCategory uc ON c.[id] = uc.[categoryid] WHERE c.parentid = %s AND uc.[userId] = %s", categoryId, ContentManagement.getContentManagement().getCurrentUser().getId()));

			List<Category> list = categoryDao.queryBySql(sql.toString());
			if(list != null){
				categories.addAll(list);
				for(Category category : list){
					List<Category> childCategories = getSubCategorys(category.getId());
					if(childCategories != null && childCategories.size() > 0){
						categories.addAll(childCategories);
					}
				}
			}
		}catch(SQLException e){
			Log.getHelper().log(String.format("Query getSubCategorys:[%d] Error:%s",categoryId, e.getMessage()));
			e.printStackTrace();
		}
		return categories;
	}
	
	/**
	 * Counts unread archive rows of the current user, leaving out news of category 3 through the
	 * join condition. The resourceType and readType filters work as in getUserNewsArchivesList. A
	 * non-zero categoryId matches only that category, not its descendants.
	 */
	public int getUnReadNewsCount(long categoryId,int readType,long resourceType){
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT COUNT(a.id) from UserNewsArchives a JOIN News n ON a.[newsid] = n.[id] AND a.isRead = 0 AND n.[categoryId]<>3");
			if(resourceType != 0){
				sql.append(String.format(" JOIN (SELECT distinct nr.[newId] FROM Resource r JOIN NewsResource nr ON r.[id] = nr.[resourceid] WHERE r.[typeId] = %s) r ON a.[newsid] = r.newid ",resourceType));
			}
			sql.append(String.format(" WHERE a.userid = %s ",ContentManagement.getContentManagement().getCurrentUser().getId()));

			if(readType != 2){
				sql.append(String.format(" AND a.[compulsory] = %s ", readType));
			}
			if(categoryId != 0){
				sql.append(String.format(" AND n.[categoryId] = %s ", categoryId));
			}
			Log.d(TAG, sql.toString());
			List list = userNewsArchivesDao.queryRaw(sql.toString());
			if(list != null && list.size() > 0){
				// COUNT yields one row, so the 0 below is returned only after a failed query.
				return Integer.parseInt(((String[]) list.get(0))[0]);
			}
		}catch(SQLException e){
			Log.getHelper().log(String.format("Query getUnReadNewsCount:[categoryid:%d].[readType:%d].[resourceType:%d] Error:%s",	categoryId, readType,resourceType, e.getMessage()));
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Returns the current user's archive rows whose compulsory column equals readType. Here 2 is
	 * compared like any other value.
	 */
	public List<UserNewsArchives> getUserNewsArchivesByReadType(int readType){
		try{
			List<UserNewsArchives> list = userNewsArchivesDao.query(new String[]{"compulsory","userid"}, new String[]{String.valueOf(readType),String.valueOf(ContentManagement.getContentManagement().getCurrentUser().getId())});
			if(list != null){
				for(int i =0; i < list.size(); i++){
					list.get(i).setDalNews(this);
				}
			}
			return list;
		}catch(SQLException e){
			Log.getHelper().log(String.format("Query GetUserNewsArchivesByReadType[ReadType:%d] Error: %s",readType, e.getMessage()));
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Returns all archive rows of the current user, each given this instance through setDalNews.
	 * Returns null on failure.
	 */
	public List<UserNewsArchives> getAllUserNewsArchives(){
		try{
			List<UserNewsArchives> list = userNewsArchivesDao.query("userid",String.valueOf(ContentManagement.getContentManagement().getCurrentUser().getId()));
			if(list != null){
				for(int i =0; i < list.size(); i++){
					list.get(i).setDalNews(this);
				}
			}
			return list;
		}catch(SQLException e){
			Log.getHelper().log("Query AllUserNewsArchives Error:"+e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the archive row for the current user and one news item, or null when none exists or
	 * the query fails. Only the first row is used.
	 */
	public UserNewsArchives getUserNewsArchivesByNewsId(String newsid){
		UserNewsArchives newsArchives = null;
		try{
			List<UserNewsArchives> list = userNewsArchivesDao.query(new String[]{"userid","newsid"}, new String[]{String.valueOf(ContentManagement.getContentManagement().getCurrentUser().getId()),newsid});
			if(list != null && list.size() > 0){
				newsArchives = list.get(0);
				newsArchives.setDalNews(this);
			}
		}catch(SQLException e){
			Log.getHelper().log("Query UserNewsArchivesByNewsId:"+newsid+"; Error:"+e.getMessage());
			e.printStackTrace();
		}
		return newsArchives;
	}
	
	/**
	 * Upserts keyed by the argument's own userid and newsid rather than by its id. A matching row
	 * lends its id so that update overwrites it; otherwise a new row is saved. Saving twice for
	 * the same pair keeps a single row.
	 */
	public ExecResult saveUserNewsArchives(UserNewsArchives newsArchives){
		ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
		try{
			List<UserNewsArchives> list = userNewsArchivesDao.query(new String[]{"userid","newsid"}, new String[]{String.valueOf(newsArchives.getUserid()),String.valueOf(newsArchives.getNewsid())});
			UserNewsArchives una = null;
			if(list != null && list.size() > 0){
				una = list.get(0);
			}
			if(una != null){
				newsArchives.setId(una.getId());
				userNewsArchivesDao.update(newsArchives);
			}else{
				userNewsArchivesDao.save(newsArchives);
			}
			result.setSuccess(true);
		}catch(SQLException e){
			Log.getHelper().log("Save UserNewsArchives Error:"+e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Builds an IN list from the ids, so [3, 7] gives AND n.[categoryId] IN (3,7). A null or empty
	 * list adds no filter, so every archive row of the current user whose news has an existing
	 * category row is returned.
	 */
	public List<UserNewsArchives> getNewsArchivesByCategoryIds(List<Long> ids){
		StringBuffer categorysql = new StringBuffer("");
		if(ids != null && ids.size() > 0){
			categorysql.append(" AND n.[categoryId] IN (");
			for(int i = 0; i < ids.size(); i ++){
				Long id = ids.get(i); 
				if(i > 0){
					categorysql.append(",");
				}
				categorysql.append(id);
			}
			categorysql.append(")");
		}
		String sql = String.format(Locale.US, "SELECT una.* FROM News n JOIN UserNewsArchives una ON n.[id] = una.[newsid] JOIN Category c ON n.[categoryId] = c.[id] WHERE una.[userid] = %d %s",
				ContentManagement.getContentManagement().getCurrentUser().getId(),categorysql.toString());
		try{
			return userNewsArchivesDao.queryUserNewsArchivesBySql(sql);
		}catch(SQLException e){
			Log.getHelper().log("Query getNewsArchivesByCategoryIds Error:"+e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the current user's comments, matched by server id, whose news title or own title
	 * contains the keyword. The pattern is bound twice. Rows are mapped through the dao's
	 * rawRowMapper before each is given this instance.
	 */
	public List<NewsComment> getNewsCommentListByKeyword(String keyword){
		try{
			String sql = "SELECT * FROM NewsComment WHERE (newsTitle LIKE ? OR title LIKE ?) AND userId = ?";
			Log.d(TAG, String.format("getNewsCommentListByKeyword SQL:%s",sql)); 
			// the keyword is bound as a parameter instead of being inlined into the SQL
			String pattern = "%" + keyword + "%";
			List<NewsComment> list = newsCommentDao.getDao().queryRaw(sql, newsCommentDao.rawRowMapper, pattern, pattern, String.valueOf(ContentManagement.getContentManagement().getCurrentUser().getServerid())).getResults();
			if(list != null){
				for(int i =0; i < list.size(); i++){
					list.get(i).setDalNews(this);
				}
			}
			return list;
		}catch(SQLException e){
			Log.getHelper().log("Query CurrentUserAllNewsCommentList Error:"+e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Counts the current user's comments whose news row still exists, using the join with News.
	 * The count is parsed from the first cell like the other counts.
	 */
	public int getAllNewsCommentCountForCurrentUser(){
		try{
			List list = newsCommentDao.queryNewsCommentsBySql("SELECT COUNT(*) FROM NewsComment c JOIN News n ON c.[newsid] = n.[id] WHERE c.userId = ?",ContentManagement.getContentManagement().getCurrentUser().getServerid());
			if(list != null && list.size() > 0){
				return Integer.parseInt(((String[]) list.get(0))[0]);
			}
		}catch(SQLException e){
			Log.getHelper().log("Query getAllNewsCommentCountForCurrentUser Error:"+e.getMessage());
			e.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * Counts the current user's comments on one news item. There is no join, so the count does not
	 * depend on the news row existing.
	 */
	public int getNewsCommentCountForCurrentUser(String newsid){
		try{
			List list = newsCommentDao.queryNewsCommentsBySql("SELECT COUNT(*) FROM NewsComment WHERE userId = ? AND Newsid = ?",ContentManagement.getContentManagement().getCurrentUser().getServerid(), String.valueOf(newsid));
			if(list != null && list.size() > 0){
				return Integer.parseInt(((String[]) list.get(0))[0]);
			}
		}catch(SQLException e){
			Log.getHelper().log("Query getNewsCommentCountForCurrentUser Error:"+e.getMessage());
			e.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * Returns all comments of the current user whose news row exists, newest date first, each
	 * given this instance.
	 */
	public List<NewsComment> getAllNewsCommentListForCurrentUser(){
		try{
			String sql = "SELECT c.* FROM NewsComment c JOIN News n ON c.[newsid] = n.[id] WHERE c.userId = ? ORDER BY c.[date] DESC";
			List<NewsComment> list = newsCommentDao.getDao().queryRaw(sql, newsCommentDao.rawRowMapper, String.valueOf(ContentManagement.getContentManagement().getCurrentUser().getServerid())).getResults();
			if(list != null){
				for(int i =0; i < list.size(); i++){
					list.get(i).setDalNews(this);
				}
			}
			return list;
		}catch(SQLException e){
			Log.getHelper().log("Query CurrentUserAllNewsCommentList Error:"+e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Counts the comments of every user on one news item.
	 */
	public int getNewsCommentCountByNewsId(String newsId){
		try{
			List list = newsCommentDao.queryNewsCommentsBySql("SELECT COUNT(*) FROM NewsComment WHERE Newsid = ?", String.valueOf(newsId));
			if(list != null && list.size() > 0){
				return Integer.parseInt(((String[]) list.get(0))[0]);
			}
		}catch(SQLException e){
			Log.getHelper().log("Query getNewsCommentCountByNewsId Error:"+e.getMessage());
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Uses the same filter as getNewsCommentCountForCurrentUser, with the two conditions in the
	 * other order.
	 */
	public int getNewsCommentCountByNewsIdAndUserId(String newsId){
		try{
			List list = newsCommentDao.queryNewsCommentsBySql("SELECT COUNT(*) FROM NewsComment WHERE Newsid = ? AND userId=?", String.valueOf(newsId),ContentManagement.getContentManagement().getCurrentUser().getServerid());
			if(list != null && list.size() > 0){
				return Integer.parseInt(((String[]) list.get(0))[0]);
			}
		}catch(SQLException e){
			Log.getHelper().log("Query getNewsCommentCountByNewsIdAndUserId Error:"+e.getMessage());
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Looks up a news item's comments by a long id, which is turned into text for the newsId
	 * column.
	 */
	public List<NewsComment> getNewsCommentListByNewsId(long newsId){
		try{
			List<NewsComment> list = newsCommentDao.query("newsId", String.valueOf(newsId));
			if(list != null){
				for(int i =0; i < list.size(); i++){
					list.get(i).setDalNews(this);
				}
			}
			return list;
		}catch(SQLException e){
			Log.getHelper().log("Query NewsCommentList Error:"+e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns one page of a news item's comments, newest first. Offset and count are formatted
	 * straight into LIMIT, so offset 0 and count 15 give LIMIT 0, 15.
	 */
	public List<NewsComment> getNewsCommentListPage(String newsid,int offset,int count){
		try{
			String sql = String.format("SELECT * FROM NewsComment WHERE Newsid = ? ORDER BY [date] DESC LIMIT %s, %s", offset,count);
			List<NewsComment> list = newsCommentDao.getDao().queryRaw(sql, newsCommentDao.rawRowMapper, String.valueOf(newsid)).getResults();
			if(list != null){
				for(int i =0; i < list.size(); i++){
					list.get(i).setDalNews(this);
				}
			}
			return list;
		}catch(SQLException e){
			Log.getHelper().log("Query getNewsCommentListPage Error:"+e.getMessage());
			e.printStackTrace();
		}
		
		return null;
	}
	/**
	 * No lookup happens first and the method returns nothing, so an unknown id goes unreported.
	 * Only an SQLException is logged.
	 */
	public void deleteNewsCommentById(long id){
		try{
			NewsComment newsComment = new NewsComment();
			newsComment.setId(id);
			newsCommentDao.delete(newsComment);
		}catch(SQLException e){
			Log.getHelper().log("Delete NewsComment Error:id:"+id);
			e.printStackTrace();
		}
	}
	/**
	 * Upserts by id. The found row's id equals the argument's, so the copy before update does not
	 * change which row is written.
	 */
	public ExecResult saveNewsComment(NewsComment newsComment){
		ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
		try{
			List<NewsComment> list = newsCommentDao.query("id", String.valueOf(newsComment.getId()));
			NewsComment nc = null;
			if(list != null && list.size() > 0){
				nc = list.get(0);
			}
			if(nc != null){
				newsComment.setId(nc.getId());
				newsCommentDao.update(newsComment);
			}else{
				newsCommentDao.save(newsComment);
			}
			result.setSuccess(true);
		}catch(SQLException e){
			Log.getHelper().log("Save NewsComment Error:"+e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
}
