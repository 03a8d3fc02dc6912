/*
 * Keeps the app's local SQLite database through ORMLite. The open helper calls onCreate for a new
 * file, which builds one table per model class, and calls onUpgrade when the stored version is
 * below DATABASE_VERSION, which drops every listed table and rebuilds them through onCreate.
 * Beside the ORMLite connection, openSQLiteDatabase and execSQL open a second, short-lived handle
 * on the file at getDatabasePath(DATABASE_NAME) so raw SQL can run outside the DAO layer. The
 * table lists in onCreate and onUpgrade are kept in step by hand, and errors in either are logged,
 * not passed on.
 */
package com.fenmenix.phoneclassroom.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.fenmenix.phoneclassroom.model.Advertising;
import com.fenmenix.phoneclassroom.model.Category;
import com.fenmenix.phoneclassroom.model.Collection;
import com.fenmenix.phoneclassroom.model.CollectionDirectory;
import com.fenmenix.phoneclassroom.model.GiftCategoryCourseRelation;
import com.fenmenix.phoneclassroom.model.GiftIdCategoryRelation;
import com.fenmenix.phoneclassroom.model.MineCert;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.NewsComment;
import com.fenmenix.phoneclassroom.model.NewsResource;
import com.fenmenix.phoneclassroom.model.Resource;
import com.fenmenix.phoneclassroom.model.ResourceType;
import com.fenmenix.phoneclassroom.model.SearchHistory;
import com.fenmenix.phoneclassroom.model.SigninRecord;
import com.fenmenix.phoneclassroom.model.StudentSigninRecord;
import com.fenmenix.phoneclassroom.model.Subordinate;
import com.fenmenix.phoneclassroom.model.TaskCategory;
import com.fenmenix.phoneclassroom.model.TaskCategoryRelation;
import com.fenmenix.phoneclassroom.model.TaskElementRecord;
import com.fenmenix.phoneclassroom.model.TaskRecord;
import com.fenmenix.phoneclassroom.model.TaskSurveyRecord;
import com.fenmenix.phoneclassroom.model.TaskUnitRecord;
import com.fenmenix.phoneclassroom.model.User;
import com.fenmenix.phoneclassroom.model.UserCategory;
import com.fenmenix.phoneclassroom.model.UserConfig;
import com.fenmenix.phoneclassroom.model.UserNewsArchives;
import com.fenmenix.phoneclassroom.model.WaitSendReadMessage;
import com.fenmenix.phoneclassroom.model.YwylElectiveTask;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RDPACRenewLearningRecord;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExam;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamActivityHistory;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamArchives;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamQuestion;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamQuestionOption;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamQuestionRecord;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamRecord;
import com.fenmenix.phoneclassroom.model.resource.PublicResourceCategory;
import com.fenmenix.phoneclassroom.model.resource.PublicResourceCenterRelation;
import com.fenmenix.phoneclassroom.model.resource.ResourceCenter;
import com.fenmenix.phoneclassroom.model.resource.ResourceDownload;
import com.fenmenix.phoneclassroom.model.resource.ResourcePdfNote;
import com.fenmenix.phoneclassroom.model.resource.ResourcePdfRecord;
import com.fenmenix.phoneclassroom.model.resource.ResourceTask;
import com.fenmenix.phoneclassroom.model.resource.TaskResourceCategory;
import com.fenmenix.phoneclassroom.model.resource.TaskResourceCategoryRelation;
import com.fenmenix.phoneclassroom.model.resource.TaskResourceCenterRelation;

import java.io.File;
import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = "DBHelper";
	/**
	 * The first constructor passes this name to the super constructor, and every direct file
	 * lookup below uses it too, so renaming it moves both sides together.
	 */
	private static final String DATABASE_NAME = "DataBase.db";
	/**
	 * Raising this makes the open helper call onUpgrade on installs with a lower stored version.
	 * For example, a device at 29 gets onUpgrade(29, 30), which wipes and recreates every table.
	 * Bump it whenever a model class's columns change, because createTableIfNotExists leaves an
	 * existing table's schema as it is.
	 */
	private static final int DATABASE_VERSION = 30;
	private Context context;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Both constructors store context; openSQLiteDatabase and execSQL read it.
	 */
	public DBHelper(Context context, String dateBaseName,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		// A different name here changes only the file the ORMLite side manages;
		// openSQLiteDatabase, execSQL and initDataBase still look up DATABASE_NAME.
		super(context, dateBaseName, cursorFactory, version);
		this.context = context;
	}

	/**
	 * Builds the schema by hand only when the file is absent. It creates the parent directory
	 * first, because SQLite cannot create a file in a missing directory. It then opens the file,
	 * runs the inherited single-argument onCreate, which ORMLite routes to the two-argument
	 * onCreate below, and closes that handle. An existing file is left untouched.
	 */
	private void initDataBase(Context context) {
		File file = context.getDatabasePath(DATABASE_NAME);
		if (!file.exists()) {
			Log.d(TAG, file.getAbsolutePath());
			file.getParentFile().mkdirs();
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
					file.getAbsolutePath(), null);
			onCreate(db);
			db.close();
		}
	}

	/**
	 * Uses createTableIfNotExists, so running it on a database that already has some tables only
	 * adds the missing ones. A new model class must go both here and in the drop list of
	 * onUpgrade. The first SQLException ends the sequence, and later tables in the list are not
	 * created.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, Category.class);
			TableUtils.createTableIfNotExists(connectionSource,
					UserCategory.class);
			TableUtils.createTableIfNotExists(connectionSource, News.class);
			TableUtils.createTableIfNotExists(connectionSource, Resource.class);
			TableUtils.createTableIfNotExists(connectionSource,
					ResourceType.class);
			TableUtils.createTableIfNotExists(connectionSource, User.class);
			TableUtils.createTableIfNotExists(connectionSource,
					UserConfig.class);
			TableUtils.createTableIfNotExists(connectionSource,
					UserNewsArchives.class);
			TableUtils.createTableIfNotExists(connectionSource,
					NewsComment.class);
			TableUtils.createTableIfNotExists(connectionSource,
					CollectionDirectory.class);
			TableUtils.createTableIfNotExists(connectionSource,
					Collection.class);
			TableUtils.createTableIfNotExists(connectionSource,
					SearchHistory.class);
			TableUtils.createTableIfNotExists(connectionSource,
					WaitSendReadMessage.class);
			TableUtils.createTableIfNotExists(connectionSource,
					NewsResource.class);
			TableUtils.createTableIfNotExists(connectionSource,
					SigninRecord.class);
			TableUtils.createTableIfNotExists(connectionSource,
					RDPACRenewLearningRecord.class);
			TableUtils.createTableIfNotExists(connectionSource,
					RdpacRenewExam.class);
			TableUtils.createTableIfNotExists(connectionSource,
					RdpacRenewExamQuestion.class);
			TableUtils.createTableIfNotExists(connectionSource,
					RdpacRenewExamQuestionOption.class);
			TableUtils.createTableIfNotExists(connectionSource,
					RdpacRenewExamArchives.class);
			TableUtils.createTableIfNotExists(connectionSource,
					RdpacRenewExamRecord.class);
			TableUtils.createTableIfNotExists(connectionSource,
					RdpacRenewExamQuestionRecord.class);
			TableUtils.createTableIfNotExists(connectionSource,
					RdpacRenewExamActivityHistory.class);
			TableUtils.createTableIfNotExists(connectionSource,
					StudentSigninRecord.class);
			TableUtils.createTableIfNotExists(connectionSource,
					TaskCategory.class);
			TableUtils.createTableIfNotExists(connectionSource,
					TaskRecord.class);
			TableUtils.createTableIfNotExists(connectionSource,
					TaskUnitRecord.class);
			TableUtils.createTableIfNotExists(connectionSource,
					TaskElementRecord.class);
			TableUtils.createTableIfNotExists(connectionSource,
					TaskCategoryRelation.class);
			TableUtils.createTableIfNotExists(connectionSource,
					Advertising.class);
			TableUtils.createTableIfNotExists(connectionSource,
					TaskSurveyRecord.class);
			TableUtils.createTableIfNotExists(connectionSource,
					MineCert.class);
			TableUtils.createTableIfNotExists(connectionSource,
					YwylElectiveTask.class);
			TableUtils.createTableIfNotExists(connectionSource,
					Subordinate.class);
			TableUtils.createTableIfNotExists(connectionSource,
					ResourceTask.class);
			TableUtils.createTableIfNotExists(connectionSource,
					TaskResourceCategory.class);
			TableUtils.createTableIfNotExists(connectionSource,
					TaskResourceCategoryRelation.class);
			TableUtils.createTableIfNotExists(connectionSource,
					TaskResourceCenterRelation.class);
			TableUtils.createTableIfNotExists(connectionSource,
					ResourceCenter.class);
			TableUtils.createTableIfNotExists(connectionSource,
					PublicResourceCategory.class);
			TableUtils.createTableIfNotExists(connectionSource,
					PublicResourceCenterRelation.class);
			TableUtils.createTableIfNotExists(connectionSource,
					ResourceDownload.class);
			TableUtils.createTableIfNotExists(connectionSource,
					ResourcePdfNote.class);
			TableUtils.createTableIfNotExists(connectionSource,
					ResourcePdfRecord.class);
			TableUtils.createTableIfNotExists(connectionSource,
					GiftIdCategoryRelation.class);
			TableUtils.createTableIfNotExists(connectionSource,
					GiftCategoryCourseRelation.class);

		} catch (SQLException e) {
			// The exception is not rethrown, so the open helper still records the new version and
			// onCreate will not run again for this file.
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Ignores oldVersion and newVersion: every upgrade, from any older version, drops all listed
	 * tables and recreates them, so all locally stored rows are lost. The true argument makes
	 * dropTable ignore errors such as a table that does not exist, which lets a device on an old
	 * version, lacking newer tables, get through the list. A class left out of this list keeps its
	 * old table and schema, since onCreate skips existing tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, Category.class, true);
			TableUtils.dropTable(connectionSource, UserCategory.class, true);
			TableUtils.dropTable(connectionSource, News.class, true);
			TableUtils.dropTable(connectionSource, Resource.class, true);
			TableUtils.dropTable(connectionSource, ResourceType.class, true);
			TableUtils.dropTable(connectionSource, User.class, true);
			TableUtils.dropTable(connectionSource, UserConfig.class, true);
			TableUtils.dropTable(connectionSource, UserNewsArchives.class, true);
			TableUtils.dropTable(connectionSource, NewsComment.class, true);
			TableUtils.dropTable(connectionSource, CollectionDirectory.class,
					true);
			TableUtils.dropTable(connectionSource, Collection.class, true);
			TableUtils.dropTable(connectionSource, SearchHistory.class, true);
			TableUtils.dropTable(connectionSource, WaitSendReadMessage.class,
					true);
			TableUtils.dropTable(connectionSource, NewsResource.class, true);
			TableUtils.dropTable(connectionSource, SigninRecord.class, true);
			TableUtils.dropTable(connectionSource,
					RDPACRenewLearningRecord.class, true);
			TableUtils.dropTable(connectionSource, RdpacRenewExam.class, true);
			TableUtils.dropTable(connectionSource,
					RdpacRenewExamQuestion.class, true);
			TableUtils.dropTable(connectionSource,
					RdpacRenewExamQuestionOption.class, true);
			TableUtils.dropTable(connectionSource,
					RdpacRenewExamArchives.class, true);
			TableUtils.dropTable(connectionSource, RdpacRenewExamRecord.class,
					true);
			TableUtils.dropTable(connectionSource,
					RdpacRenewExamQuestionRecord.class, true);
			TableUtils.dropTable(connectionSource,
					RdpacRenewExamActivityHistory.class, true);
			TableUtils.dropTable(connectionSource, StudentSigninRecord.class,
					true);
			TableUtils.dropTable(connectionSource, TaskCategory.class, true);
			TableUtils.dropTable(connectionSource, TaskRecord.class, true);
			TableUtils
					.dropTable(connectionSource, TaskUnitRecord.class, true);
			TableUtils.dropTable(connectionSource, TaskElementRecord.class,
					true);
			TableUtils.dropTable(connectionSource, TaskCategoryRelation.class,
					true);
			TableUtils.dropTable(connectionSource, Advertising.class, true);
			TableUtils.dropTable(connectionSource, TaskSurveyRecord.class, true);
			TableUtils.dropTable(connectionSource, MineCert.class, true);
			TableUtils.dropTable(connectionSource, YwylElectiveTask.class, true);
			TableUtils.dropTable(connectionSource, Subordinate.class, true);
			TableUtils.dropTable(connectionSource, ResourceTask.class, true);
			TableUtils.dropTable(connectionSource,		TaskResourceCategory.class, true);
			TableUtils.dropTable(connectionSource,TaskResourceCategoryRelation.class, true);
			TableUtils.dropTable(connectionSource,	TaskResourceCenterRelation.class,	true);
			TableUtils.dropTable(connectionSource,	ResourceCenter.class,				true);
			TableUtils.dropTable(connectionSource,	PublicResourceCategory.class, 		true);
			TableUtils.dropTable(connectionSource,	PublicResourceCenterRelation.class, true);
			TableUtils.dropTable(connectionSource,	ResourceDownload.class, 			true);
			TableUtils.dropTable(connectionSource,	ResourcePdfNote.class, 				true);
			TableUtils.dropTable(connectionSource,	ResourcePdfRecord.class, 			true);
			TableUtils.dropTable(connectionSource,	GiftIdCategoryRelation.class, 		true);
			TableUtils.dropTable(connectionSource,	GiftCategoryCourseRelation.class, 	true);
			// Recreates the full schema on the same connection source after the drops; without it
			// the database would be left with no tables.
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			// As in onCreate, a failure is only logged and the version is still raised, so the
			// next open does not retry the upgrade.
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Only delegates to the ORMLite helper; it does not close handles returned by
	 * openSQLiteDatabase, which each caller closes itself.
	 */
	@Override
	public void close() {
		super.close();
	}

	/**
	 * 打开已存在的数据库文件，文件不存在或出错时返回 null
	 * 
	 */
	public SQLiteDatabase openSQLiteDatabase() {
		// The handle is separate from the ORMLite connection, and the caller owns it and must
		// close it, as execSQL does in its finally block. The exists check keeps
		// openOrCreateDatabase from creating an empty file with no tables.
		SQLiteDatabase db = null;
		try {
			File dbFile = context.getDatabasePath(DATABASE_NAME);
			if (dbFile.exists()) {
				db = SQLiteDatabase.openOrCreateDatabase(
						dbFile.getAbsolutePath(), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return db;
	}

	/**
	 * Runs one raw statement on a fresh handle and closes it afterwards, so every call pays an
	 * open and a close. A missing file makes it a no-op, and an SQL error is printed and
	 * swallowed, so callers cannot tell whether the statement ran. It gives back no cursor, so it
	 * suits statements that return no rows.
	 */
	public void execSQL(String sql) {
		SQLiteDatabase db = openSQLiteDatabase();
		try {
			if (db != null) {
				if (db.isOpen())
					db.execSQL(sql);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The close has its own try so a failure while closing cannot escape after the
			// statement has already run or failed.
			try {
				if (db != null) {
					if (db.isOpen())
						db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
