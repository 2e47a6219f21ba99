/*
 * Turns game actions such as level start and end, item purchase and use, currency purchase and
 * free-form events into analytics events. Each static method packs its arguments into a new
 * Bundle, passes it with a fixed or caller-given event name to the shared
 * fireBase.mFirebaseAnalytics object, and writes a debug log line. The class keeps no state of its
 * own, so every call relies on fireBase.mFirebaseAnalytics having been set beforehand.
 */
package com.ixrotra;

import android.os.Bundle;
import android.util.Log;

import com.belvatix.starskiller.fireBase;

public class FireBaseAnalytics {
    public static String TAG = "FireBaseAnalytics";

    //关卡开始
    public static void StatusLevel(String strLevel)
    {
        Bundle params = new Bundle();
        params.putString("id", strLevel);

        fireBase.mFirebaseAnalytics.logEvent("start_level", params);
        Log.d(TAG, "StatusLevel == " + strLevel );
    }

    //关卡结束
    public static void EndLevel(String  strLevel,String strState)
    {
        Bundle params = new Bundle();
        // The same "id" key as in StatusLevel lets a level's start and end events be matched;
        // "result" carries the caller's outcome text, for example "fail" or "finish" as passed
        // from PluginClass.
        params.putString("result", strState);
        params.putString("id", strLevel);

        fireBase.mFirebaseAnalytics.logEvent("end_level", params);
        Log.d(TAG, "EndLevel == " + strLevel + " " + strState );
    }

    //事件 字符串类型
    public static void Event(String eventName,String paramKey,String value)
    {
        Bundle params = new Bundle();
        params.putString(paramKey, value);

        fireBase.mFirebaseAnalytics.logEvent(eventName, params);
        System.out.println("Event ===== " +eventName+"     " +paramKey + "       " +value);
        Log.d(TAG, "Event == " + eventName + "     " + paramKey+"       "+value );
    }

    //事件 int
    public static void Event(String eventName,String paramKey,int value)
    {
        Bundle params = new Bundle();
        params.putInt(paramKey, value);

        fireBase.mFirebaseAnalytics.logEvent(eventName, params);
        Log.d(TAG, "Event == " + eventName + "     " + paramKey+"       "+value);
    }

    //事件
    public static void Event(String eventName)
    {
        Bundle params = new Bundle();
        // The event name is also stored under "eventID", so the bundle carries one entry even
        // though the caller passes no parameters.
        params.putString("eventID",eventName);

        fireBase.mFirebaseAnalytics.logEvent(eventName, params);
        Log.d(TAG, "Event == " + eventName );
    }

    //购买的货币
    public static void payMoney(String id,int count,int price)
    {
        Bundle params = new Bundle();
        // The price goes under "source" and the count under "coin", unlike Use and Buy, which use
        // "price" and "num"; reports built on these events must read these keys.
        params.putInt("source",price );
        params.putInt("coin", count);
        params.putString("eventID", id);

        fireBase.mFirebaseAnalytics.logEvent("payMoney", params);
        Log.d(TAG, "payMoney == " + id + " " + count +" "+ price );
    }

    //使用物品
    public static void Use(String id,int count,int price)
    {
        Bundle params = new Bundle();
        params.putInt("num",count );
        params.putInt("price",price );
        params.putString("eventID", id);

        fireBase.mFirebaseAnalytics.logEvent("Use", params);
        Log.d(TAG, "Use == " + id + " " + count +" " +price);
    }

    //购买的物品
    public static void Buy(String id,int count,int price)
    {
        Bundle params = new Bundle();
        params.putInt("num",count );
        params.putInt("price",price );
        params.putString("eventID", id);

        fireBase.mFirebaseAnalytics.logEvent("Buy", params);
        Log.d(TAG, "Buy == " + id + " " + count +" "+ price);
    }
}
