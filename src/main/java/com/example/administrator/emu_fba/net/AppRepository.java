/*
 * Builds the request parameters for each server call, creates the Retrofit call and hands it to
 * CallWrapper, which queues it and delivers the converted result to the caller's ResultCallback.
 * Banner requests go through MameApiClient and the rest through ApiClient. One instance is created
 * on the first getInstance and kept until release, which also resets ApiClient so the next
 * instance gets a new client.
 */
package com.example.administrator.emu_fba.net;

import android.content.Context;

import com.example.administrator.emu_fba.App;
import com.example.administrator.emu_fba.common.Constants;
import com.example.administrator.emu_fba.model.DataInfo;
import com.example.administrator.emu_fba.model.HomeInfo;
import com.example.administrator.emu_fba.model.InstallInfo;
import com.example.administrator.emu_fba.model.UpdateInfo;
import com.example.administrator.emu_fba.utils.AppUtils;
import com.example.administrator.emu_fba.utils.DeviceInfo;
import com.fba.breakrev.R;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Api 仓库
 */

public class AppRepository {

    private static AppRepository instance;
    private BannerService bannerService;
    private ApiService apiService;
    private Context context;

    public static AppRepository getInstance(Context context) {
        // The context from the first call is kept; later calls return the same instance whatever
        // context they pass.
        if (instance == null) {
            instance = new AppRepository(context);
        }
        return instance;
    }

    public synchronized static void release() {
        // Only ApiClient is reset; the MameApiClient instance stays for the next repository.
        ApiClient.reset();
        instance = null;
    }

    private AppRepository(Context context) {
        this.context = context;
        this.bannerService = MameApiClient.getInstance().create(BannerService.class);
        this.apiService = ApiClient.getInstance().create(ApiService.class);
    }

    private HashMap<String,String> baseParams() {
        // A fresh map on each call keeps parameters from carrying over between requests; every
        // request carries version 180.
        HashMap<String, String> result = new HashMap<>();
        result.put("version", String.valueOf(180) );
        return result;
    }

    public void loadBanner(ResultCallback<Object> callback) {
        Call<String> respond = bannerService.fetchBanner();
        new CallWrapper(respond).enqueue(callback);
    }

    public void reportInstall(ResultCallback<InstallInfo> callback, String installTime) {
        Map<String, String> params = baseParams();
        params.put("member_id", DeviceInfo.getChannelId());
        params.put("game_id", App.getContext().getResources().getString(R.string.app_id));
        params.put("only_sign", DeviceInfo.getOnlySign(App.getContext()));
        params.put("installtime", installTime);
        params.put("dress", AppUtils.encode(DeviceInfo.getDeviceModel(App.getContext())));
        params.put("rom_name", Constants.getRomName());
        // The signature is computed over the map as filled so far, together with the endpoint
        // path, so a parameter put after this line is not passed to it.
        params.put("sign", AppUtils.sign(params, "//channel/effect"));

        Call<String> respond = apiService.channelEffect(params);
        new CallWrapper(respond).enqueue(callback);
    }

    public void reportLog(ResultCallback<InstallInfo> callback, DataInfo app) {
        Map<String, String> params = baseParams();
        params.put("starttime", String.valueOf(app.getStartTime()));
        params.put("onlinetime", String.valueOf(app.getOnlineTime()));
        params.put("status", app.getStatus());
        // Here dress carries the row's stored ip value, and the channel id goes under qudao_id
        // rather than member_id.
        params.put("dress", app.getIp());
        params.put("game_id", app.getGame_id());
        params.put("qudao_id", DeviceInfo.getChannelId());
        params.put("phone_sign", app.getPhoneSign());
        params.put("sign", AppUtils.sign(params, "//channel/log"));
        Call<String> respond = apiService.channelLog(params);
        new CallWrapper(respond).enqueue(callback);
    }

    public void checkUpdate(ResultCallback<UpdateInfo> callback) {
        Map<String, String> params = baseParams();
        // The update check sends no sign parameter, and its result type is UpdateInfo.
        params.put("id", App.getContext().getResources().getString(R.string.app_id));
        params.put("version_num", String.valueOf(AppUtils.getVersionCode(App.getContext())));
        params.put("packname", App.getContext().getPackageName());
        params.put("qudao_id", DeviceInfo.getChannelId());
        Call<String> respond = apiService.updateData(params);
        new CallWrapper(respond).enqueue(callback);
    }

    public void loadHome(ResultCallback<HomeInfo> callback, int page) {
        Map<String, String> params = baseParams();
        params.put("page", String.valueOf(page));
        // page is sent as given, and type is fixed at 51 for onepacket.
        params.put("type", "51");
        Call<String> respond = apiService.onePacket(params);
        new CallWrapper(respond).enqueue(callback);
    }
}
