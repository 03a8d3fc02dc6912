/*
 * Requests the advertising list from the configured API URL and turns the XML reply into locally
 * stored Advertising records. parseAdvertisingListResponse expects an ADs root whose first child
 * is a Version node, followed by AD nodes. It compares that version with the one kept in shared
 * preferences, then either downloads missing pictures for the stored ads again or replaces all of
 * them. Storage and picture downloads go through the shared DALCommon, and the result is marked
 * failed only when the reply has no ADs root.
 */
package com.fenmenix.phoneclassroom.bll;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.orhanobut.logger.Logger;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.common.file.FileManager;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.common.network.RequestHelper;
import com.fenmenix.phoneclassroom.common.xml.XMLError;
import com.fenmenix.phoneclassroom.dao.DALCommon;
import com.fenmenix.phoneclassroom.model.Advertising;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @TODO:广告服务器数据处理类
 */
public class AdvertisingServerDataHandler extends ServerDataHandler {
	private static final String TAG = Advertising.class.getSimpleName();
	/**
	 * The single instance handed out by newInstance; it keeps the context of the first call.
	 */
	private static AdvertisingServerDataHandler instance;
    protected DALCommon dalCommon;

	public AdvertisingServerDataHandler(Context context) {
		super(context);

        this.dalCommon = DALCommon.getDefaultOrEmpty();
	}
	
	/**
	 * Lazily creates the shared handler; later calls return that same instance and ignore the
	 * context they pass.
	 */
	public static AdvertisingServerDataHandler newInstance(Context context) {
		if (instance == null) {
			instance = new AdvertisingServerDataHandler(context);
		}
		
		return instance;
	}

	/**
	 * Issues a string request to the advertising API URL held by ContentManagement, delivering the
	 * reply or error to callBack with the given tag.
	 */
	public void requestAdvertisingAPI(IStringRequestCallBack callBack, String tag){
		ContentManagement contentManagement = ContentManagement
				.getContentManagement();
		String serverAPIUrl = contentManagement.getAdversingAPIUrl();
		
		RequestHelper.getHelper(this.context).stringRequest(callBack, tag, serverAPIUrl, null);	
	}
	
	public ExecResult parseAdvertisingListResponse(String response) throws Exception{
		ExecResult execResult = ExecResult.newInstance();
		
		Element rootElement = buildRootElement(response);		
		// The server version is compared with the version of the stored ads, the fixed default
		// until a server version has replaced them.
		String localversion = ContentManagement.getContentManagement().getDataFromSharedPreferences(context,
				"AdvertisingVersion", ContentManagement.DEFAULT_ADVERTISING_VERSION);
		if (rootElement != null) {
			if (rootElement.getNodeName().equalsIgnoreCase("ADs")) {
				
				// Children are read by index: item 0 is checked for the version, and the AD loops
				// start at index 1.
				NodeList advertisingsNodes = rootElement.getChildNodes();
				int advertisingsLength = advertisingsNodes.getLength(); 
				
				Tools tools = Tools.getTools();
				//@TODO:更新广告及图片
				List<Advertising> localAdvertis = this.dalCommon.getAdvertisingList();
				// With stored ads, the server version decides between refreshing pictures only and
				// a full replace. With none stored, every AD node is saved without looking at the
				// version, and the stored version preference is left unchanged.
				if (localAdvertis != null && localAdvertis.size() != 0) {
					Node curNode_version = advertisingsNodes.item(0);
					String serverversion = "";
					// If item 0 is not named Version, serverversion stays empty, so it differs
					// from any non-empty stored version and the stored ads are replaced.
					if (curNode_version != null && "Version".equalsIgnoreCase(curNode_version.getNodeName())) {
						Logger.d(curNode_version.getNodeName()+ getNodeStringValue(curNode_version));
						serverversion = getNodeStringValue(curNode_version);
					}
					
					if(localversion.equals(serverversion)){
						//@TODO:广告栏和显示排序没有更新，只更新广告栏需要显示的图片
						for (Advertising localAdvertising : localAdvertis) {
							// With equal versions, each stored ad whose image is not found in the
							// file cache is downloaded again; for example, two stored ads with one
							// cached picture trigger one download.
							Bitmap bitmap = FileManager.getFileManager().getImage(localAdvertising.getImageUrl());
							if(bitmap == null){
								this.dalCommon.downloadAdvertisingPic(localAdvertising);
							}
						}					
					}else{
						// With different versions, all stored ads are cleared before the AD nodes
						// are saved, and the new version is written to preferences only after
						// every AD node has been processed.
						this.dalCommon.clearAdcertising();
						//@TODO:版本不一致，清空本地广告后重新保存在线广告
						for (int i = 1; i < advertisingsLength; i++) {
							Node curNode = advertisingsNodes.item(i);					
							if (curNode != null && "AD".equalsIgnoreCase(curNode.getNodeName())) {
								int displayOrder = getNodeIntValue(curNode
										.getChildNodes(), "DisplayOrder", -1);
								String versionName = getNodeStringValue(curNode
										.getChildNodes(), "VersionName");
								String adTitle = getNodeStringValue(curNode
										.getChildNodes(), "Title");
								String imageUrl = getNodeStringValue(curNode
										.getChildNodes(), "ImageUrl");
								String link = getNodeStringValue(curNode
										.getChildNodes(), "Link");
								int linkType = getNodeIntValue(
										curNode.getChildNodes(), "LinkType", 0);
								
								// Each saved ad gets a fresh UUID as its record id, so ids change
								// every time the ads are replaced.
								String recordId = tools.createUUID();
								Advertising localNewsModule = new Advertising(recordId, displayOrder,
										versionName, adTitle, imageUrl,
										link, linkType);
								// A picture is downloaded only for an ad whose save succeeded.
								ExecResult saveResult = this.dalCommon.saveAdvertising(localNewsModule);
								if(saveResult.isSuccess()){
									this.dalCommon.downloadAdvertisingPic(localNewsModule);
								}
							}
						}
						ContentManagement.getContentManagement().putDataInSharedPreferences(context,
								"AdvertisingVersion", serverversion);
					}	
				}else{
					//@TODO:本地广告为空，默认在线广告更新
					for (int i = 1; i < advertisingsLength; i++) {
						Node curNode = advertisingsNodes.item(i);					
						if (curNode != null && "AD".equalsIgnoreCase(curNode.getNodeName())) {
							int displayOrder = getNodeIntValue(curNode
									.getChildNodes(), "DisplayOrder", -1);
							String versionName = getNodeStringValue(curNode
									.getChildNodes(), "VersionName");
							String adTitle = getNodeStringValue(curNode
									.getChildNodes(), "Title");
							String imageUrl = getNodeStringValue(curNode
									.getChildNodes(), "ImageUrl");
							String link = getNodeStringValue(curNode
									.getChildNodes(), "Link");
							int linkType = getNodeIntValue(
									curNode.getChildNodes(), "LinkType", 0);
							
							String recordId = tools.createUUID();
							Advertising localNewsModule = new Advertising(recordId, displayOrder,
									versionName, adTitle, imageUrl,
									link, linkType);
							ExecResult saveResult = this.dalCommon.saveAdvertising(localNewsModule);
							if(saveResult.isSuccess()){
								this.dalCommon.downloadAdvertisingPic(localNewsModule);
							}
						}
					}
				}
				
				
				// This is logged on every parse that reaches the ADs branch, whichever update path
				// ran.
				Log.d(TAG, "本次版本未更新，广告栏不需要进行下载, 版本号："+localversion);
			}else{
				execResult.setSuccess(false);
				// For a non-ADs root, parseException looks for a server error and its message is
				// used when one is found; otherwise a fixed message naming the missing ADs node is
				// used.
				XMLError error = parseException(rootElement);
				if(error != null){
					execResult.setErrorMessage(error.getMessage());
				}else{
					execResult.setErrorMessage("Adveryising API返回信息有误: not found nodes 'ADs'");
				}
			}
		}else{
			// A null root element gets the same fixed error message as a missing ADs node.
			execResult.setSuccess(false);
			execResult.setErrorMessage("Adveryising API返回信息有误: not found nodes 'ADs'");
		}
		
		return execResult;
	}
	
}
