package com.evrovan.map.loc;

import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs one network location lookup on a worker thread. It fills the request data from
 * telephony, build, service and Wi-Fi sources, encodes it and posts it as a form to the location
 * server. It then settles the owning task's future from the reply. The owner's aborted flag is
 * checked before collection, after collection and after the request is built, so an abort stops
 * the work at those points only. Once the HTTP call starts, an abort no longer prevents the future
 * from being settled.
 */
final class NetRequestTask
  implements Runnable
{
  private NetLocTask owner;
  private LocRequestData request;

  private NetRequestTask(NetLocTask paramNetLocTask, LocRequestData paramLocRequestData)
  {
    this.owner = paramNetLocTask;
    this.request = paramLocRequestData;
  }

  // package-visible entry point; the byte argument is ignored
  NetRequestTask(NetLocTask paramNetLocTask, LocRequestData paramLocRequestData, byte paramByte)
  {
    this(paramNetLocTask, paramLocRequestData);
  }

  @Override
  public final void run()
  {
    if (this.owner.aborted)
    {
      Logger.log("aborted: B");
      return;
    }
    Logger.log("NetTask.run()");
    TelephonyManager localTelephonyManager = this.owner.service.wifiCollector.getTelephonyManager();
    WifiManager localWifiManager = this.owner.service.cellCollector.wifiManager;
    // Telephony values go into request fields in a fixed mapping, whatever the field names
    // suggest. For example, the device id fills servingCellData, the subscriber id fills
    // neighborCellData and the device model fills imsiData. orEmpty is applied to each string
    // value.
    this.request.servingCellData = CommonUtil.orEmpty(localTelephonyManager.getDeviceId());
    this.request.neighborCellData = CommonUtil.orEmpty(localTelephonyManager.getSubscriberId());
    this.request.imsiData = CommonUtil.orEmpty(Build.MODEL);
    this.request.mobileCountry = CommonUtil.orEmpty(localTelephonyManager.getNetworkCountryIso());
    this.request.mobileNetwork = CommonUtil.orEmpty(localTelephonyManager.getNetworkOperator());
    this.request.locationArea = CommonUtil.orEmpty(localTelephonyManager.getNetworkOperatorName());
    // The network type and the roaming flag are narrowed to bytes, and roaming is stored as 1 or
    // 0.
    this.request.radioType = (byte)localTelephonyManager.getNetworkType();
    this.request.cellId = CommonUtil.orEmpty(localTelephonyManager.getSimCountryIso());
    this.request.signalStrength = CommonUtil.orEmpty(localTelephonyManager.getSimOperator());
    this.request.timingAdvance = CommonUtil.orEmpty(localTelephonyManager.getSimOperatorName());
    this.request.simState = (byte)(localTelephonyManager.isNetworkRoaming() ? 1 : 0);
    // Service settings are copied only when they are non-empty, so an empty key leaves the
    // previous field value in place.
    if (!CommonUtil.isEmpty(this.owner.service.clientKey))
      this.request.wifiScanData = CommonUtil.orEmpty(this.owner.service.clientKey);
    if (!CommonUtil.isEmpty(SGLocService.getAppKey(this.owner.service)))
      this.request.bluetoothData = CommonUtil.orEmpty(SGLocService.getAppKey(this.owner.service));
    if (!CommonUtil.isEmpty(this.owner.service.versionName))
      this.request.sensorData = CommonUtil.orEmpty(this.owner.service.versionName);
    if (!CommonUtil.isEmpty(this.owner.service.packageName))
      this.request.extraData = CommonUtil.orEmpty(this.owner.service.packageName);
    this.request.setCellGroup(LocationHelper.neighboringCells(localTelephonyManager.getNeighboringCellInfo()));
    this.request.setScanResult(LocationHelper.wifiConnectionInfo(localWifiManager, CommonUtil.now()));
    // Serving and neighbour cells come from the service's gpsState object rather than from the
    // telephony manager used above.
    this.request.servingCell = this.owner.service.gpsState.getServingCell();
    this.request.neighborCell = this.owner.service.gpsState.getNeighborCell();
    if (this.owner.aborted)
    {
      Logger.log("aborted: C");
      return;
    }
    // Consts.extra, when non-empty, is appended as the whole query string after "?".
    String str = new StringBuilder("https://geo-service.example/location").append(CommonUtil.isEmpty(Consts.extra) ? "" : "?" + Consts.extra).toString();
    LinkedList localLinkedList = new LinkedList();
    // The encoded packet is sent as the data parameter, next to a fixed version "1.1" and a
    // resultinfo JSON that asks for UTF-8 content and mercator coordinates.
    String str1 = new PacketEncoder(this.request).encode();
    JSONObject localJSONObject = new JSONObject();
    CommonUtil.putJson(localJSONObject, "contenttype", "utf-8");
    CommonUtil.putJson(localJSONObject, "coordinate", "mercator");
    String str2 = localJSONObject.toString();
    try
    {
      localLinkedList.add(new BasicNameValuePair("ver", "1.1"));
      localLinkedList.add(new BasicNameValuePair("resultinfo", str2));
      localLinkedList.add(new BasicNameValuePair("data", str1));
      Logger.log("url=" + str);
      Logger.log("data=" + str1 + "&ver=1.1" + "&resultinfo=" + str2.toString());
    }
    catch (Exception localException)
    {
      Logger.log("error: " + localException.getMessage());
    }
    // The request is stored on the owner, which lets the owner reach it after this point.
    this.owner.httpRequest = new HttpPost(str);
    try
    {
      // The form body is encoded as GBK.
      this.owner.httpRequest.setEntity(new UrlEncodedFormEntity(localLinkedList, "GBK"));
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      // an unsupported encoding leaves the request without a body
    }
    if (this.owner.aborted)
    {
      Logger.log("aborted: D");
      return;
    }
    try
    {
      HttpResponse localHttpResponse = HttpClientHelper.execute(this.owner.httpRequest);
      int i1 = localHttpResponse.getStatusLine().getStatusCode();
      // Any status other than 200 rejects with code 2 without reading the body.
      if (200 != i1)
      {
        Logger.log("rtn code: " + i1);
        this.owner.future.reject(new LocResult(2, "ERROR_SERVER_CODE"));
        return;
      }
      String str3 = EntityUtils.toString(localHttpResponse.getEntity());
      Logger.log("rtn: " + str3);
      JSONObject localJSONObject1;
      try
      {
        // A reply that is not JSON, or has no "response" object, rejects with code 2 and
        // ERROR_SERVER_RETURN.
        localJSONObject1 = new JSONObject(str3).optJSONObject("response");
      }
      catch (JSONException localJSONException)
      {
        this.owner.future.reject(new LocResult(2, "ERROR_SERVER_RETURN"));
        return;
      }
      if (localJSONObject1 == null)
      {
        this.owner.future.reject(new LocResult(2, "ERROR_SERVER_RETURN"));
        return;
      }
      // A missing error field counts as 0. Error 0 resolves with a type-5 location whose lon, lat
      // and range default to 0. Error 2 rejects with code 1, ERROR_SERVER_DENY, and every other
      // value rejects with code 2, ERROR_SERVER_FAIL.
      switch (localJSONObject1.optInt("error", 0))
      {
      case 0:
        SGLocation localSGLocation = new SGLocation();
        localSGLocation.setType((byte)5);
        localSGLocation.setLongitude(localJSONObject1.optDouble("lon", 0.0D));
        localSGLocation.setLatitude(localJSONObject1.optDouble("lat", 0.0D));
        localSGLocation.setAccuracy((float)localJSONObject1.optDouble("range", 0.0D));
        this.owner.future.resolve(new LocResult(localSGLocation));
        break;
      case 2:
        this.owner.future.reject(new LocResult(1, "ERROR_SERVER_DENY"));
        break;
      default:
        this.owner.future.reject(new LocResult(2, "ERROR_SERVER_FAIL"));
        break;
      }
    }
    catch (Exception localException1)
    {
      Logger.log(localException1.getMessage());
      Logger.log(localException1.getLocalizedMessage());
      localException1.printStackTrace();
      // Any exception from the HTTP call or reading the reply becomes code 2, ERROR_NET_CONNECT.
      this.owner.future.reject(new LocResult(2, "ERROR_NET_CONNECT"));
    }
  }
}
