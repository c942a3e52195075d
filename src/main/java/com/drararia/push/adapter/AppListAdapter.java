/*
 * Binds a list of AppInfo records into RecyclerView rows that show an icon, a title, size and
 * download count, a description and a state-driven action button. A button tap acts on the row's
 * current state: it queues a download, cancels a waiting or running one, starts installing a
 * finished file, or opens an installed app. A row tap caches the AppInfo in DataManager and opens
 * AppDetailActivity with the app id and push id. updateView maps the download state onto a row,
 * and it is also called from outside with a holder wrapped around an on-screen view to refresh
 * progress.
 */
package com.drararia.push.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drararia.custom_library.utils.ApkUtils;
import com.drararia.push.R;
import com.drararia.push.activity.AppDetailActivity;
import com.drararia.push.activity.BaseActivity;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.datamanager.DataManager;
import com.drararia.push.download.DownloadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

// 继承RecyclerView.Adapter
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.MyViewHolder>{
	/**
	 * Holds the caller's list object itself, so adapter positions match indexes in the activity's
	 * appList.
	 */
	List<AppInfo> mListData;
	DisplayImageOptions options;
	private Context mContext;
	public AppListAdapter(List<AppInfo> mListData, Context context, DisplayImageOptions options) {
		super();	
		this.mListData = mListData;
		this.options = options;
		mContext=context;
	}
	
	/**
	 * Each holder looks up all of its row's child widgets once, at construction.
	 */
	public static class MyViewHolder extends  RecyclerView.ViewHolder{
		 TextView title,sizeAndDowncount,summary,percentage,downState,downBt;
		ImageView icon;
		ProgressBar pb;
		LinearLayout progressLayout,summaryLayout;
        public MyViewHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.tv_title);
			icon = (ImageView) itemView.findViewById(R.id.iv_icon);
			summaryLayout = (LinearLayout) itemView.findViewById(R.id.ll_summary);
			sizeAndDowncount = (TextView) itemView.findViewById(R.id.tv_size_down_count);
			summary= (TextView) itemView.findViewById(R.id.tv_summary);
			progressLayout = (LinearLayout) itemView.findViewById(R.id.ll_progress);
			downState = (TextView) itemView.findViewById(R.id.tv_state);
			percentage = (TextView)itemView.findViewById(R.id.tv_percentage);
			pb = (ProgressBar) itemView.findViewById(R.id.pb);
			downBt = (TextView) itemView.findViewById(R.id.tv_down);
		}
		/**
		 * Shows exactly one of the progress row and the summary row.
		 */
		public void setIsPrograss(boolean isPrograss){
			if (isPrograss){
				progressLayout.setVisibility(View.VISIBLE);
				summaryLayout.setVisibility(View.GONE);
			}else{
				progressLayout.setVisibility(View.GONE);
				summaryLayout.setVisibility(View.VISIBLE);
			}
		}
       
	}

	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.app_list_item, parent ,false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {
		// Tags are rewritten on every bind, so a recycled view's click reports the row it now
		// shows.
		holder.downBt.setTag(position);
		holder.downBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos=(Integer)v.getTag();
				// The state is read at tap time, so the action follows the latest download state
				// rather than the state at bind.
				final AppInfo info =mListData.get(pos);
				// Any other state ignores the tap.
				if (info.state==AppInfo.DownState.NotDownload || info.state==AppInfo.DownState.Update|| info.state==AppInfo.DownState.DownError){
					DownloadUtils.getInstance(mContext).addDownTask(info);
				}else if(info.state==AppInfo.DownState.InstallFinish){
					ApkUtils.openApp(mContext,info.packageName);
				}else if (info.state==AppInfo.DownState.DownFinish){
					ApkUtils.startInstall(mContext, info.filePath);
				}else if (info.state==AppInfo.DownState.Downloading || info.state==AppInfo.DownState.Wait){
					DownloadUtils.getInstance(mContext).cancelDownTask(info);
				}	
			}});
		holder.itemView.setTag(position);
	    holder.itemView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				int pos=(Integer)v.getTag();
				AppInfo data = mListData.get(pos);
				// The AppInfo goes into DataManager's cache before the detail screen starts, and
				// that screen receives only the id and push id.
				DataManager.getInstance(mContext).putAppinfoToCache(data);
				Intent intent =new Intent(mContext, AppDetailActivity.class);
				intent.putExtra(BaseActivity.DATA1, data.appId);
				intent.putExtra(BaseActivity.DATA_3, data.pushId);
				mContext.startActivity(intent);
				
			}});	
		final AppInfo data = mListData.get(position);
		holder.title.setText(mListData.get(position).title);

		ImageLoader.getInstance().displayImage(data.appIcon, holder.icon, options);
		// The sizeAndDown string receives the human-readable size and the download count as text.
		holder.sizeAndDowncount.setText(String.format(mContext.getString(R.string.sizeAndDown),
				Formatter.formatFileSize(mContext, data.size),"" + data.downloadVl ));
		holder.summary.setText(data.description);
		// Applying the state last overwrites, for most states, the visibility and button text left
		// over from the view's previous row.
		updateView(data,holder);
	}
	/**
	 * States not listed leave the row as it was. InstallFinish changes only the button text, keeping
	 * the current layout visibility.
	 */
	public void updateView(AppInfo info,AppListAdapter.MyViewHolder holder) {
		switch (info.state) {
			case AppInfo.DownState.Downloading:
				if(holder.progressLayout.getVisibility()!=View.VISIBLE) {
					holder.setIsPrograss(true);
				}
				holder.downBt.setText(R.string.down_cancel);
				float dwonsize = info.downSize;
				float allsize = info.size;
				// Example: 2,621,440 of 10,485,760 bytes gives 0.25, so per is 25; the int cast
				// truncates, so 99.9% shows as 99.
				float alp = dwonsize / allsize;
				int per = (int) (alp * 100);
				holder.downState.setText(Formatter.formatFileSize(mContext, info.downSize) + "/" + Formatter.formatFileSize(mContext, info.size));
				holder.percentage.setText(per + "%");
				holder.pb.setProgress(per);
				break;
			case AppInfo.DownState.Update:
				holder.setIsPrograss(false);
				holder.downBt.setText(R.string.drararia_update);
				break;
			case AppInfo.DownState.NotDownload:
				holder.setIsPrograss(false);
				holder.downBt.setText(R.string.drararia_down);
				break;
			case AppInfo.DownState.DownFinish:
				holder.setIsPrograss(false);
				holder.downBt.setText(R.string.drararia_downfinish);
				break;
			case AppInfo.DownState.DownError:
				holder.setIsPrograss(false);
				holder.downBt.setText(R.string.drararia_down);
				break;
			case AppInfo.DownState.InstallFinish:
				holder.downBt.setText(R.string.app_open);
				break;
			case AppInfo.DownState.Wait:
				holder.setIsPrograss(true);
				holder.downBt.setText(R.string.down_cancel);
				// Wait shows the progress row with a waiting label but leaves the bar and
				// percentage at the values they last held.
				holder.downState.setText(R.string.drararia_waitedown);
				break;
		}
	}
	@Override
	public int getItemCount() {
		// A null list yields no rows.
		return mListData==null?0:mListData.size();
	}
}
