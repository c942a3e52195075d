/*
 * Supplies the shared screen frame for the app's activities. onCreate installs base_main, finds
 * its center, loading, error and progress containers, then builds the image display options.
 * Subclasses must call super.onCreate before setCenterView, setIsShowLoad or showErrorView,
 * because those use the containers found there. Error panels can offer a retry that, once a
 * network is available, shows the loading view and calls the overridable tryAgain. getAssets and
 * getResources return the asm and res fields when set, and the platform values otherwise.
 */
package com.drararia.push.activity;

import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drararia.analytics.MobclickAgent;
import com.drararia.analytics.utils.NetworkUtil;
import com.drararia.push.R;
import com.drararia.push.application.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class BaseActivity extends FragmentActivity{
	public DisplayImageOptions options;
	public ImageLoader imageLoader;
	/**
	 * These are keys for extras and saved state; the list screen and its adapter pass app ids
	 * under DATA1 and the push id under DATA_3.
	 */
	public static final String DATA1="dataa1";
	public static final String DATA2="data2";
	public static final String DATA_3="data3";
	protected View errorView=null;
	protected RelativeLayout loadingView=null;
	protected RelativeLayout progress=null;
	protected RelativeLayout errorViewLayout=null;
	protected RelativeLayout centerViewLayout=null;
	protected AssetManager asm;
	protected Resources res;
	private Resources.Theme thm;

	@Override
	public AssetManager getAssets() {
		if(asm==null)
			return super.getAssets();
		else{
			Log.e("getAssets","getAssets");	
			return asm;
		}
	}
	@Override
	public Resources getResources() {
		if(res==null)
			return super.getResources();
		else{
			Log.e("getResources","getResources");			
			return res;
		}
		
	}
	
	/**
	 * Both visibility toggles use views found in onCreate and throw if called before it.
	 */
	protected void setIsShowLoad(boolean show){
		if(show){
			loadingView.setVisibility(View.VISIBLE);
		}else{
			loadingView.setVisibility(View.GONE);
		}
	}
	
   protected void IsShowprogress(boolean show){
		if(show){
			progress.setVisibility(View.VISIBLE);
		}else{
			progress.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_main);	
		MyApplication.initImageLoader(this);
		loadingView =(RelativeLayout) findViewById(R.id.baseLoadingView);
		errorViewLayout = (RelativeLayout) findViewById(R.id.baseErrorView);
		centerViewLayout = (RelativeLayout) findViewById(R.id.baseCenterView);
		progress = (RelativeLayout) findViewById(R.id.baseProgress);
		initImageLoad();
	}
	
	protected void showErrorView(){
		showErrorView(R.drawable.net_error,"网络不给力，请稍后刷新",true);
	}
	
	protected void setCenterView(int layoutId){
		View view = View.inflate(this, layoutId, null);
		setCenterView(view);
	}
	 /**
     * 设置中央视图
     * @param view
     */
	protected void setCenterView(View view){
		setCenterView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
	}
	/**
	 * 设置中央视图
	 * @param view
	 */
	protected void setCenterView(View view,ViewGroup.LayoutParams params){
		centerViewLayout.addView(view, params);
	}
	
	

/**
 * @param resid 显示的图片资源
 * @param text 显示的文字
 * @param isShowRetryButton  是否能显示刷新按钮
 */
	protected void showErrorView(int resid,String text,final boolean isShowRetryButton){
		// Clearing first keeps repeated calls from stacking panels. Only the error container is
		// made visible here, so callers hide the loading view themselves.
		errorViewLayout.removeAllViews();
		errorView=getErrorView(resid, text, isShowRetryButton);
		errorViewLayout.setVisibility(View.VISIBLE);
		errorViewLayout.addView(errorView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * The click listener sits on retry_layout and acts only when isShowRetryButton is true and
	 * NetworkUtil reports an active network; otherwise a tap does nothing even though the layout
	 * stays clickable. The error container is hidden only when loadingView is non-null.
	 */
	protected View getErrorView(int resid,String text,final boolean isShowRetryButton){
		View view = View.inflate(this, R.layout.show_error, null);
		ImageView img = (ImageView) view.findViewById(R.id.show_error_img);
		TextView textView= (TextView) view.findViewById(R.id.show_error_text);
		Button retryButton = (Button) view.findViewById(R.id.show_error_retry);
		RelativeLayout retry = (RelativeLayout) view.findViewById(R.id.retry_layout);
		
		retry.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				if(NetworkUtil.hasActiveNetwork(BaseActivity.this.getApplicationContext()) && isShowRetryButton){
					if (loadingView!=null){
						loadingView.setVisibility(View.VISIBLE);
					if (errorViewLayout!=null) {
						errorViewLayout.setVisibility(View.GONE);
					}
					}
					tryAgain();
				}
			}
		});
		if (!isShowRetryButton) {
			retryButton.setVisibility(View.GONE);
		}
		img.setBackgroundResource(resid);
		textView.setText(text);
		return view;
	}
	/**
	 * 加载失败后，重新启动加载数据的方法
	 */
    protected void tryAgain() {
		
	}
    /**
     * Returns true when the permission is already granted. Otherwise it asks for it and returns
     * false, and the answer arrives in onRequestPermissionsResult with resultCode as the request
     * code.
     */
    protected boolean checkPermission(final String permission, int resultCode){
		boolean has=true;
		if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED){
			has=false;
			ActivityCompat.requestPermissions(this, new String[]{permission},resultCode);
		}
		return has;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        MobclickAgent.onKillProcess(this);
	}

	public void initImageLoad(){
		//初始化图片加载框架
		imageLoader = ImageLoader.getInstance();
		// Loading, empty-URI and failure cases all show default_icon. Images are cached in memory
		// and on disk, left unscaled, decoded as RGB_565 at two bytes per pixel instead of four,
		// and drawn with corners rounded by 5 pixels.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon)
				.showImageOnFail(R.drawable.default_icon)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(5)).build();

	}
}
