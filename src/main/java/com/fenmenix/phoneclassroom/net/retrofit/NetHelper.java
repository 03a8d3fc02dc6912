/*
 * Builds one shared Retrofit client whose server address comes from manifest meta-data or a saved
 * override, and hands out ApiWrapper proxies from it. Constructing an instance also rewrites the
 * static BASE_HOST, so calling reload after the server setting changes updates both the client and
 * that host string.
 */
package com.fenmenix.phoneclassroom.net.retrofit;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class NetHelper{
	/**
	 * These defaults are kept only if the package lookup in the constructor fails.
	 */
	public static String BASE_HOST = "http://192.168.1.239:608";

	private String baseUrl = "http://192.168.1.239:608/MicrClassRoom/";
	private Retrofit mRetrofit;
	private static NetHelper mNetHelper;

	//构造函数
	private NetHelper(Context context) {
		try {

			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(

					context.getPackageName(), PackageManager.GET_META_DATA);

			String protocol = applicationInfo.metaData.getString( "Protocol" );
			String serverName;
			// The saved ServerIP is used only when ServerIPAuto is stored as a string other than
			// "true" in any case; a missing setting means automatic.
			if(getBooleanDataFromSharedPreferences( context, "ServerIPAuto", true )){
				serverName = applicationInfo.metaData.getString( "ServerName" );
			}else {
				serverName = getDataFromSharedPreferences( context, "ServerIP", "" );
			}

			BASE_HOST = String.format( "%s://%s", protocol, serverName );
			baseUrl = String.format( "%s://%s/MicrClassRoom/", protocol, serverName );

		} catch ( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
		}

		// Requests carry passwords in query parameters, so they are not logged
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.addInterceptor( new HttpLoggingInterceptor()
						.setLevel( HttpLoggingInterceptor.Level.NONE ) )
				.connectTimeout( 100, TimeUnit.SECONDS )
				.readTimeout(300, TimeUnit.SECONDS)
				.writeTimeout( 10, TimeUnit.SECONDS )
				.build();

		mRetrofit = new Retrofit.Builder()
				.client( okHttpClient )
				.baseUrl( baseUrl )
				.addConverterFactory( ScalarsConverterFactory.create() )
				.addCallAdapterFactory( RxJava2CallAdapterFactory.create() )
				.build();

	}

  /**
   * The context is used only on first creation; later calls return the existing instance even if
   * settings changed, until reload runs.
   */
  public static NetHelper getInstance(Context context) {
	  if(mNetHelper==null){
		  synchronized ( NetHelper.class ){
		    if(mNetHelper==null){
			   mNetHelper=new NetHelper( context );
		    }
		  }
	  }

	  return mNetHelper;
  }

  //服务器地址修改后重建
  public static synchronized void reload(Context context) {
	  mNetHelper = new NetHelper( context );
  }

  //解析接口
  public ApiWrapper getApiWrapper() {
	 // Creates a new proxy on each call; all of them share the same client.
	 return mRetrofit.create(ApiWrapper.class);
  }

	public String getDataFromSharedPreferences(Context context, String key, String defalt) {
		SharedPreferences preferences = context.getSharedPreferences("Base", Context.MODE_PRIVATE);
		return preferences.getString(key, defalt);
	}

	public boolean getBooleanDataFromSharedPreferences(Context context, String key, boolean defalt){
		try {
			// Values are read as strings; a value saved with another type makes getString throw,
			// which is caught and yields the default.
			String d = getDataFromSharedPreferences( context, key, null );
			if ( d == null ) {
				return defalt;
			}
			return Boolean.parseBoolean( d );
		} catch ( Exception e ){
			e.printStackTrace();
		}

		return defalt;
	}
}
