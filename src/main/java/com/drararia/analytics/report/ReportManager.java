package com.drararia.analytics.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.drararia.analytics.AnalyticsConfig;
import com.drararia.analytics.bean.ErrorReport;
import com.drararia.analytics.bean.ReportEvent;
import com.drararia.analytics.db.DBUtils;
import com.drararia.analytics.net.HttpUtils;
import com.drararia.analytics.utils.DeviceUtil;
import com.drararia.analytics.utils.ErrorHandler;
import com.drararia.analytics.utils.LogUtil;
import com.drararia.analytics.utils.NetworkUtil;
import com.drararia.analytics.utils.PlatformDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that stores events and errors in the database and uploads them once more than 20 have
 * been added since the last upload.
 */
public class ReportManager {
    private static final String TAG="ReportManager";

    private static ReportManager instance;
    /**
     * Counts inserts since the last upload started, not the rows currently stored.
     */
    private int buffCount=0;
    private Context mContext;
    private DBUtils dbUtils;
    private Runnable reportTask;
    private ScheduledThreadPoolExecutor threadPoolExecutor;

    private ReportManager(Context context){
        mContext=context;
        dbUtils=DBUtils.getInstance(mContext);
        // Runs only device-token reports. Batch uploads run on threads started by startTask.
        threadPoolExecutor=new ScheduledThreadPoolExecutor(1);
        reportTask=new Runnable() {
            @Override
            public synchronized void run() {
                // Reset first, so events added during this upload count toward the next batch.
                buffCount=0;
                List<ReportEvent> reportEvents=dbUtils.findEventByState(0,ReportEvent.class);
                List<ErrorReport> errorReports=dbUtils.findEventByState(0, ErrorReport.class);
                // Errors are sent before any events.
                if(errorReports!=null&&errorReports.size()>0){
                    sendError(errorReports);
                }

                if(reportEvents!=null&&reportEvents.size()>0){
                    ReportHolder open=new ReportHolder("opens");
                    ReportHolder activity=new ReportHolder("activitys");
                    ReportHolder pager=new ReportHolder("pagers");
                    ReportHolder events=new ReportHolder("events");
                    makeParams(reportEvents,open,activity,pager,events);
                    // A group is sent only when it has rows and a uuid is available. Rows not sent
                    // stay at state 0 for the next run. While no uuid is stored, each getUUID call
                    // makes a network request.
                    if(open.params!=null&&open.params.size()>0&&!TextUtils.isEmpty(getUUID())) {
                        sendReport("http://stats.example:8089/imSdk/restfulApi/deviceAction",open);
                    }
                    if(activity.params!=null&&activity.params.size()>0&&!TextUtils.isEmpty(getUUID())){
                        sendReport("http://stats.example:8089/imSdk/restfulApi/deviceActivity",activity);
                    }
                    if(events.params!=null&&events.params.size()>0&&!TextUtils.isEmpty(getUUID())){
                        sendReport("http://stats.example:8089/imSdk/restfulApi/customEvents",events);
                    }
                }
            }

            // On 200 the batch rows are deleted. Otherwise each row's errorCount rises, and the
            // row is dropped once it exceeds AnalyticsConfig.retryCount. With retryCount 3, a row
            // is removed on its fourth failed send.
            private void sendReport(String url,ReportHolder reportHolder){
                Map<String,Object> params=new HashMap<String, Object>();
                params.put("uuid",getUUID());
                params.put(reportHolder.mParamsName,reportHolder.params);
                HttpUtils.ResponseObj respOb=HttpUtils.httpPost(url,params);
                if(respOb.code==200){
                    for(ReportEvent event:reportHolder.reportBeans){
                        dbUtils.deleteById(event.id,ReportEvent.class);
                    }
                    LogUtil.logI(TAG,"上报成功===="+url);
                }else{
                    for(ReportEvent event:reportHolder.reportBeans){
                        event.errorCount++;
                        if(event.errorCount > AnalyticsConfig.retryCount){
                            dbUtils.deleteById(event.id,ReportEvent.class);
                        }else{
                            dbUtils.updateById(event);
                        }
                    }
                }
            }

            // Errors go in one request and follow the same delete-or-retry rule as events.
            private void sendError(List<ErrorReport> errorReportList){
                List<Map<String,Object>> mapList=new ArrayList<Map<String, Object>>();
                for(ErrorReport error:errorReportList){
                    mapList.add(makeErrorParams(error));
                }
                Map<String,Object> params=new HashMap<String, Object>();
                params.put("uuid",getUUID());
                params.put("errors", mapList);
                HttpUtils.ResponseObj respOb=HttpUtils.httpPost("http://stats.example:8089/imSdk/restfulApi/errorMsgLogs",params);
                if(respOb.code==200){
                    for(ErrorReport error:errorReportList){
                        dbUtils.deleteById(error.id,ErrorReport.class);
                    }
                    LogUtil.logI(TAG,"上报成功====http://stats.example:8089/imSdk/restfulApi/errorMsgLogs");
                }else{
                    for(ErrorReport error:errorReportList){
                        error.errorCount++;
                        if(error.errorCount > AnalyticsConfig.retryCount){
                            dbUtils.deleteById(error.id,ErrorReport.class);
                        }else{
                            dbUtils.updateById(error);
                        }
                    }
                }
            }
        };
    }
    /**
     * Pairs the list sent under mParamsName with the rows it came from, so the rows can be deleted
     * or retried after the response.
     */
    class ReportHolder{
        public String mParamsName;
        public List<Map<String,Object>> params=new ArrayList<Map<String, Object>>();
        public List<ReportEvent> reportBeans=new ArrayList<ReportEvent>();

        public ReportHolder(String paramsName){
            mParamsName=paramsName;
        }
    }
    /**
     * The first caller's context is kept for the life of the singleton. Contexts passed later are
     * ignored.
     */
    public static synchronized  ReportManager getInstance(Context context){
        if(instance==null){
            instance=new ReportManager(context);
        }
        return instance;
    }

    /**
     * Types other than 0 to 3 go into no group, so those rows are never sent or deleted here.
     */
    private void makeParams(List<ReportEvent> reportEvents,ReportHolder open,ReportHolder activity,ReportHolder pager,ReportHolder events){
        for(ReportEvent event:reportEvents){
            switch (event.type){
                case 0:{
                    open.params.add(makeOpenParams(event));
                    open.reportBeans.add(event);
                    break;
                }
                case 1:{
                    activity.params.add(makeActivityParams(event));
                    activity.reportBeans.add(event);
                    break;
                }
                case 2:{
                    pager.params.add(makePagerParams(event));
                    pager.reportBeans.add(event);
                    break;
                }
                case 3:{
                    events.params.add(makeEventParams(event));
                    events.reportBeans.add(event);
                    break;
                }
            }
        }
    }

    private Map<String,Object>  makeActivityParams(ReportEvent event){
        Map<String,Object> params=new HashMap<String, Object>();
        params.put("activityName",event.activityName);
        params.put("duration",event.duration);
        params.put("packageName",mContext.getPackageName());
        params.put("time",event.time);
        return params;
    }

    private Map<String,Object>  makeEventParams(ReportEvent event){
        Map<String,Object> params=new HashMap<String, Object>();
        params.put("time",event.time);
        params.put("eventId",event.eventId);
        params.put("eventParams",event.eventParams);
        params.put("eventDuration",event.eventDuration);
        return params;
    }

    private Map<String,Object>  makePagerParams(ReportEvent event){
        Map<String,Object> params=new HashMap<String, Object>();
        params.put("","");
        return params;
    }

    private Map<String,Object>  makeOpenParams(ReportEvent event){
        Map<String,Object> params=new HashMap<String, Object>();
        params.put("packageName", mContext.getPackageName());
        params.put("action", "1");
        // time is sent as a string here, while the other groups send the raw value.
        params.put("time", ""+event.time);
        params.put("activityName",event.activityName);
        return params;
    }

    private Map<String,Object>  makeDevInfoParams(){
        Map<String,Object> params=new HashMap<String, Object>();
        params.put("channelId", PlatformDataUtil.getChannelId(mContext));
        params.put("appKey", PlatformDataUtil.getAppkey(mContext));
        params.put("packageName", mContext.getPackageName());
        params.put("imei",DeviceUtil.getIMEI(mContext));
        params.put("imsi",DeviceUtil.getIMSI(mContext));
        params.put("model",Build.MODEL);
        params.put("mac",DeviceUtil.getLocalMacAddress(mContext));
        params.put("systemVer",Build.VERSION.RELEASE);
        params.put("resolution",DeviceUtil.getReso(mContext));
        params.put("devInfo",Build.DEVICE);
        params.put("fingerprint",Build.FINGERPRINT);
        params.put("releId",Build.ID);
        params.put("product",Build.PRODUCT);
        params.put("serial",Build.SERIAL);
        params.put("radioVer",Build.getRadioVersion());
        params.put("releTime",Build.TIME);
        return params;
    }

    private Map<String,Object>  makeErrorParams(ErrorReport error){
        Map<String,Object> params=new HashMap<String, Object>();
        params.put("time",error.time);
        params.put("errorMsg",error.errorMsg);
        return params;
    }

    /**
     * Returns the stored uuid, or registers the device with deviceReport and stores the uuid it
     * returns. If registration fails, the value returned may be empty. This does network I/O, so
     * it must run off the main thread.
     */
    public String getUUID(){
        String uuid=AnalyticsConfig.getByPreferences(mContext,"uuid");
        if(TextUtils.isEmpty(uuid)){
            HttpUtils.ResponseObj respObj= HttpUtils.httpPost("http://stats.example:8089/imSdk/restfulApi/deviceReport",makeDevInfoParams());
            if(respObj.code==200){
                try {
                    JSONObject jo=new JSONObject(respObj.result);
                    uuid=jo.optString("uuid");
                    if(!TextUtils.isEmpty(uuid)){
                        AnalyticsConfig.saveByPreferences(mContext,"uuid",uuid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return uuid;
    }

    /**
     * Sends the token only when it is non-empty and differs from the stored one. It is stored only
     * after a 200, so a failed send is retried on the next call with the same token.
     */
    public void reportDeviceTonken(final String  deviceTonken){
        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String dt=AnalyticsConfig.getByPreferences(mContext,"device_tonken");
                if(!dt.equals(deviceTonken)&&!TextUtils.isEmpty(deviceTonken)) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("uuid", getUUID());
                    params.put("deviceToken", deviceTonken);
                    HttpUtils.ResponseObj respObj = HttpUtils.httpPost("http://stats.example:8089/imSdk/restfulApi/deviceTokenReport", params);
                    if (respObj.code == 200) {
                        AnalyticsConfig.saveByPreferences(mContext, "device_tonken", deviceTonken);
                    }
                }
            }
        });
    }

    public void addReportEvent(ReportEvent reportEvent){
        dbUtils.insertReport(reportEvent);
        buffCount++;
        startTask();
    }

    public void addReportError(String error){
        ErrorReport errorReport=new ErrorReport();
        errorReport.errorMsg=error;
        errorReport.time=System.currentTimeMillis();
        dbUtils.insertReport(errorReport);
        buffCount++;
        startTask();
    }

    public void addReportError(Throwable error){
        addReportError(ErrorHandler.getInstance(mContext).getCrashReport(mContext,error));
    }

    public void reportAll(){
        // 21 just passes the more-than-20 threshold in startTask, forcing an upload when a network
        // is available.
        buffCount=21;
        startTask();
    }

    private void startTask(){
        // Without a network nothing starts and buffCount keeps its value. The next add made with a
        // network present then triggers the upload.
        if(buffCount>20 && NetworkUtil.hasActiveNetwork(mContext)){
            new Thread(reportTask).start();
        }
    }
}
