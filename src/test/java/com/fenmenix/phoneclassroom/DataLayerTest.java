/*
 * Checks the data layer without any screen or server. It verifies that the ORMLite helper creates
 * a table for every listed model class, that the user DAO verifies a stored account offline
 * against its password, and that the XML helper reads server exception replies into an XMLError.
 * setUp only resets app statics and the shared helper, so each test opens its own database helper.
 */
package com.fenmenix.phoneclassroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmenix.phoneclassroom.common.crypto.MD5;
import com.fenmenix.phoneclassroom.common.xml.XMLBase;
import com.fenmenix.phoneclassroom.common.xml.XMLError;
import com.fenmenix.phoneclassroom.dao.DALUser;
import com.fenmenix.phoneclassroom.db.DBHelper;
import com.fenmenix.phoneclassroom.model.User;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	/**
	 * Model class names relative to the model package, with subpackages dotted in; a model missing
	 * from this list is not checked.
	 */
	private static final String[] MODELS = { "Advertising", "Category", "Collection", "CollectionDirectory",
			"GiftCategoryCourseRelation", "GiftIdCategoryRelation", "MineCert", "News", "NewsComment", "NewsResource",
			"Resource", "ResourceType", "SearchHistory", "SigninRecord", "StudentSigninRecord", "Subordinate",
			"TaskCategory", "TaskCategoryRelation", "TaskElementRecord", "TaskRecord", "TaskSurveyRecord",
			"TaskUnitRecord", "User", "UserCategory", "UserConfig", "UserNewsArchives", "WaitSendReadMessage",
			"YwylElectiveTask", "rdpacrenew.RDPACRenewLearningRecord", "rdpacrenew.RdpacRenewExam",
			"rdpacrenew.RdpacRenewExamActivityHistory", "rdpacrenew.RdpacRenewExamArchives",
			"rdpacrenew.RdpacRenewExamQuestion", "rdpacrenew.RdpacRenewExamQuestionOption",
			"rdpacrenew.RdpacRenewExamQuestionRecord", "rdpacrenew.RdpacRenewExamRecord",
			"resource.PublicResourceCategory", "resource.PublicResourceCenterRelation", "resource.ResourceCenter",
			"resource.ResourceDownload", "resource.ResourcePdfNote", "resource.ResourcePdfRecord",
			"resource.ResourceTask", "resource.TaskResourceCategory", "resource.TaskResourceCategoryRelation",
			"resource.TaskResourceCenterRelation" };

	private Context context;

	@Before
	public void setUp() throws Exception {
		// Clears the OpenHelperManager helper and its count, so getHelper below builds a new
		// DBHelper instead of reusing one closed by an earlier test.
		AppHarness.resetStatics();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void dbHelperCreatesEveryTable() throws Exception {
		DBHelper helper = OpenHelperManager.getHelper(context, DBHelper.class);
		SQLiteDatabase db = helper.getWritableDatabase();
		Set<String> tables = new HashSet<>();
		// Lists every table in sqlite_master, lowercased so the comparison below does not depend
		// on the case ORMLite used.
		try (Cursor c = db.rawQuery("select name from sqlite_master where type='table'", null)) {
			while (c.moveToNext())
				tables.add(c.getString(0).toLowerCase());
		}
		for (String m : MODELS) {
			// Derives each model's table name the way ORMLite does, from its table annotation or
			// its class name, so the check follows the model's own mapping.
			String table = DatabaseTableConfig.extractTableName(helper.getConnectionSource().getDatabaseType(),
					Class.forName("com.fenmenix.phoneclassroom.model." + m));
			assertTrue(m + " -> " + table, tables.contains(table.toLowerCase()));
		}
	}

	@Test
	public void storedUserVerifiesOfflineOnlyWithItsPassword() throws Exception {
		DALUser dal = DALUser.initDAL(context);
		// the login reply carries the password as MD5 hex; the app stores it as it comes
		assertTrue(dal.saveUser(new User("zhangsan", MD5.getMD5("123456"), "张三", "1001", new Date())).isSuccess());
		// Only the right password for the stored login passes; a wrong password and an unknown
		// login both fail.
		assertTrue(dal.verificationUser("zhangsan", "123456").isSuccess());
		assertFalse(dal.verificationUser("zhangsan", "654321").isSuccess());
		assertFalse(dal.verificationUser("lisi", "123456").isSuccess());
	}

	@Test
	public void exceptionReplyIsReadIntoXmlError() {
		XMLBase xml = XMLBase.getDefaultHelper();
		XMLError error = xml.parseException(
				xml.buildRootElement("<exception><value>1</value><message>密码错误</message></exception>"));
		// The value and message elements of an exception root become the error's value and
		// message.
		assertEquals(1, error.getValue());
		assertEquals("密码错误", error.getMessage());
		// A root spelled Exception with no value element still parses, and the missing value reads
		// as -1.
		assertEquals(-1, xml.parseException(xml.buildRootElement("<Exception><message>x</message></Exception>")).getValue());
		// A reply whose root is not an exception gives null, which is how a caller tells an
		// ordinary reply from an error.
		assertNull(xml.parseException(xml.buildRootElement("<LoginInfo/>")));
	}
}
