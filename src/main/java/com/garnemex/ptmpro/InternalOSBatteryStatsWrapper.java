/*
 * Reads Android's internal battery statistics through reflection and turns them into per-UID wake
 * lock totals. init keeps the context's class loader and builds a BatteryStatsImpl snapshot: it
 * asks the "batteryinfo" service for its statistics bytes and rebuilds the object from them with
 * the class's CREATOR. GetWakeLockStats rebuilds that snapshot, computes a battery realtime from
 * it, then walks the UID array. For each UID it sums partial wake lock time in milliseconds and
 * package wakeups into one WakeLockStats. The helpers catch reflection failures and return null, 0
 * or -1, so callers get missing data instead of exceptions; init must run first because most
 * helpers load classes through the stored classLoader.
 */
package com.garnemex.ptmpro;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.SparseArray;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InternalOSBatteryStatsWrapper {

	Context context = null;
	ClassLoader classLoader = null;
	
	/**
	 * Snapshot shared by the realtime and UID-array helpers; each GetWakeLockStats call replaces
	 * it, and it stays null if building fails.
	 */
	Object objBatteryStatsImpl = null;
	long batteryrealTime = 0, totlockedTime = 0;
	
	/**
	 * Values passed as the "which" period selector to the internal methods; GetWakeLockStats uses
	 * STATS_SINCE_CHARGED.
	 */
	public final static int STATS_SINCE_CHARGED = 0;
	public final static int STATS_LAST = 1;
	public final static int STATS_CURRENT = 2;
	public final static int STATS_SINCE_UNPLUGGED = 3;
	
	/**
	 * Returns false when the snapshot could not be built, for example when the service or any
	 * reflected class is unavailable.
	 */
	public boolean init(Context cxt)
	{
		context = cxt;
		classLoader = context.getClassLoader();
		objBatteryStatsImpl = create_BatteryStatsImpl_Obj();
		
		return objBatteryStatsImpl != null;
	}
	
	Object create_BatteryStatsImpl_Obj()
	{
		Object res1 = null;
		try{
			ClassLoader classloader = this.classLoader;
			// Loading the class up front makes a missing class throw at once, so the method
			// returns null before any service call.
			classloader.loadClass("com.android.internal.os.BatteryStatsImpl");
			//--- binder of the "batteryinfo" service
			Class classStub0 = classloader.loadClass("android.os.ServiceManager");

			Method methodGetService = classStub0.getMethod("getService",String.class);
			// Hidden ServiceManager.getService looks up the service binder by name and is invoked
			// statically.
			Object binder = (IBinder) methodGetService.invoke(classStub0, "batteryinfo");

			//--- IBatteryStats interface for the binder
			Class classStub = classloader.loadClass("com.android.internal.app.IBatteryStats$Stub");
			Method methodasInterface = classStub.getMethod("asInterface",IBinder.class);
			Object binder2 = methodasInterface.invoke(classStub, binder);

			//--- IBatteryStats.getStatistics returns a byte[]
			Class classProxy = classloader.loadClass("com.android.internal.app.IBatteryStats");
			Method methodgetStatistics = classProxy.getMethod("getStatistics");
			Object binder3 = methodgetStatistics.invoke(binder2);
			byte[] statArr = (byte[])binder3;
			//--- parcel stat --------------------------
			Parcel parcel = Parcel.obtain();
			// unmarshall leaves the read position at the end of the copied bytes; rewinding to 0
			// lets createFromParcel read from the start.
			parcel.unmarshall(statArr,0,statArr.length);
			parcel.setDataPosition(0); 
			//--- parcel stat --------------------------
			
			Class classBatteryStats2 = classloader.loadClass("com.android.internal.os.BatteryStatsImpl");
			Object res2 =  classBatteryStats2.getField("CREATOR").get(classBatteryStats2);
			Parcelable.Creator creator = (Parcelable.Creator)res2;
			// The finally block recycles the parcel even when unparceling throws; that exception
			// still reaches the outer catch and res1 stays null.
			try { res1 = creator.createFromParcel(parcel); } finally { parcel.recycle(); }
		}catch(Exception e)
		{
		}
		return res1;
	}
	
	/**
	 * Returns -1 on any failure, which the caller's curUID > 0 test then skips.
	 */
	int getUID(Object uid)
	{
		int res = -1;
		try {
			Class uidcls = this.classLoader.loadClass("com.android.internal.os.BatteryStatsImpl$Uid");
			Method getuid = uidcls.getMethod("getUid");
			Object getuid_1 = getuid.invoke(uid);
			res = ((Integer) getuid_1).intValue();
			return res;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	public HashMap<Integer,WakeLockStats> GetWakeLockStats()
	{
		HashMap<Integer,WakeLockStats> wlsHashmap = new HashMap<Integer,WakeLockStats>();
		objBatteryStatsImpl = create_BatteryStatsImpl_Obj();
		// elapsedRealtime is in milliseconds; multiplying by 1000 gives the microseconds that
		// computeBatteryRealtime takes, e.g. 5000 ms becomes 5,000,000.
		long curTime = SystemClock.elapsedRealtime()*1000;
		// The result stays in microseconds and is passed unchanged to getTotalTimeLocked for every
		// timer.
		long batRealTime = BatteryStatsImpl_get_computeRealtime(curTime,STATS_SINCE_CHARGED);
		
		// A null array makes size() throw; the outer catch then returns the still empty map.
		SparseArray uidArray = get_BatteryStatsImpl_Uid_Array();
		try{
			int arrCount = uidArray.size();
			for (int i = 0; i < arrCount; i++) 
			{
				Object uid = uidArray.valueAt(i);
				int curUID = InternalOSBatteryStatsWrapper.this.getUID(uid);
				// Skips UID 0 and the -1 failure value. Any exception later in the loop ends the
				// whole walk, and only the UIDs collected so far are returned.
				if(curUID > 0)
				{
				 WakeLockStats wls = new WakeLockStats();
				 // Stored before it is filled; the map holds this same object, so the sums added
				 // below appear in the result.
				 wlsHashmap.put(curUID, wls);
			     Map wakelockMap = BatteryStatsImpl_getWakeLockStats(uid);
			     if(wakelockMap != null)
			     {
				     Iterator itr = wakelockMap.keySet().iterator();
				     Object objNextKey = null;
				     Object objNextObj = null;
				     while (itr.hasNext()) 
				     {
				    	int msTotalTimeLocked = 0;
				    	objNextKey = itr.next();
			     		objNextObj = wakelockMap.get(objNextKey);
			     		// Type 0 selects the partial wake lock timer only. A null timer makes
			     		// Timer_getTotalTimeLocked fail inside its catch and count as 0.
			     		Object objTimer = BatteryStatsImpl_Uid_Wakelock_getWakeTime(objNextObj,0);//only use partial WAKE_TYPE_PARTIAL
			     		
				    	 // Runs once with xx = 0, so each timer is read for the
				    	 // STATS_SINCE_CHARGED period.
				    	 for(int xx = 0;xx< 1; xx++)
				    	 {
				    		// Timer_getTotalTimeLocked already returns milliseconds
				    		msTotalTimeLocked = (int) Timer_getTotalTimeLocked(objTimer, batRealTime, xx);
					        wls.msTotalTimeLocked += msTotalTimeLocked;
					    	
					    	Timer_getCountLocked(objNextObj,xx);
				    	 }
				        if(wls.pkgInfo == null)
				        	wls.pkgInfo = new HashMap<String, Long>();
				        
				        String str = new String(objNextKey.toString());
				        // Records each wake lock's name with its own milliseconds, while
				        // wls.msTotalTimeLocked keeps the UID total; names with equal toString
				        // text overwrite one another.
				        wls.pkgInfo.put(str, (long)msTotalTimeLocked);
				     }
			     }
			     
			     //"==== show wakeups"
			     Map packageStatsMap = BatteryStatsImpl_Uid_getPackageStats(uid);
			     if(packageStatsMap != null)
			     {
			    	 Object objNextObj2 = null, objNextKey2 = null;
				     Iterator itr2 = packageStatsMap.keySet().iterator();
				     while (itr2.hasNext()) 
				     {
				    	 objNextKey2 = itr2.next();
				    	 objNextObj2 = packageStatsMap.get(objNextKey2);
				    	 // Adds each package's wakeups for period 0, so wls.wakeups is the total
				    	 // over all packages of the UID.
				    	 wls.wakeups += BatteryStatsImpl_Uid_Pkg_getWakeups(objNextObj2,0);
				     }
			     }
			    }//end: if(curUID > 0)
			}//end: for (int i = 0; i < arrCount; i++)

		} catch (Exception e) 
		{
		}
		return wlsHashmap;
	}
	
	/**
	 * Returns null when the call fails or the result is not a Map; the caller checks for null.
	 */
	Map BatteryStatsImpl_Uid_getPackageStats(Object obj)
	{
		Map packageMap = null;
		try {
			Class uidcls = this.classLoader.loadClass("com.android.internal.os.BatteryStatsImpl$Uid");
			Method methodgetPackageStats = uidcls.getMethod("getPackageStats");
			Object res = methodgetPackageStats.invoke(obj);
			packageMap = (Map)res;
			return packageMap;
		} catch (ClassNotFoundException e) {
		} catch (Exception e) {
		}
		return packageMap;
	}
	
	/**
	 * Returns 0 on failure, so a failed package adds nothing to the wakeup total.
	 */
	int BatteryStatsImpl_Uid_Pkg_getWakeups(Object objUidPkg,int which)
	{
		int res = 0;
		try {
			Class classPkg = this.classLoader.loadClass("com.android.internal.os.BatteryStatsImpl$Uid$Pkg");
			Class[] paramsIntTypes = {int.class};
			Method methodPkgGetWakeups = classPkg.getMethod("getWakeups",paramsIntTypes);
			Object res2 = methodPkgGetWakeups.invoke(objUidPkg,new Integer(which));
			res = ((Integer)res2).intValue();
		} catch (Exception e) {
			
		}
		return res;
	}
	
	//uSec = SystemClock.elapsedRealtime()*1000
	//public long computeBatteryRealtime(long uSec, int which)
	long BatteryStatsImpl_get_computeRealtime(long uSec, int which)
	{
		Long res = new Long(0); 
		try{
			Class bsiClass = this.classLoader.loadClass("com.android.internal.os.BatteryStatsImpl");
			Class[] paramsType = {long.class,int.class};  
			Method method = bsiClass.getMethod("computeBatteryRealtime",paramsType);
			// Invoked on the shared snapshot; if it is null, invoke throws and the method returns
			// 0.
			Object res1 = method.invoke(this.objBatteryStatsImpl, new Long(uSec),new Integer(which));
			res = (Long) res1;
		}catch(Exception e)
		{
			
		}
		return res.longValue();
	}
	
	SparseArray get_BatteryStatsImpl_Uid_Array()
	{
		SparseArray arr = null;
		try{
		// Class.forName resolves through this class's own loader rather than the stored
		// classLoader.
		Class clsImpl = Class.forName("com.android.internal.os.BatteryStatsImpl");
		Method methodstat = clsImpl.getMethod("getUidStats");
		Object res2 = methodstat.invoke(this.objBatteryStatsImpl);
		arr = (SparseArray)res2;
		
		}
		catch(Exception e)
		{
		}
	     return arr;
	}
	
	//Map<String, ? extends BatteryStats.Uid.Wakelock> getWakelockStats()
	Map BatteryStatsImpl_getWakeLockStats(Object objUid)
	{
		Map final_res = null;
		try {
			Class clsUid = this.classLoader.loadClass("com.android.internal.os.BatteryStatsImpl$Uid");
			Method methodgetWakelockStats = clsUid.getMethod("getWakelockStats");
			Object getWakelockStats = methodgetWakelockStats.invoke(objUid);
			final_res = (Map)getWakelockStats;
			
		} catch (ClassNotFoundException e) {
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (Exception e) {
		}
		return final_res;
	}
	
	//BatteryStatsImpl.Timer getWakeTime(int type)
	Object BatteryStatsImpl_Uid_Wakelock_getWakeTime(Object objBatteryStatsImpl_Uid_Wakelock,int wake_type)
	//obj = (BatteryStatsImpl$Uid$Wakelock)
	{
		Object getTimer_Object = null ;
		try
		{
			Class clsWakeLock = this.classLoader.loadClass("com.android.internal.os.BatteryStatsImpl$Uid$Wakelock");
		    Class[] paramsTypes = {int.class};
	        Method methodGetWakeTime = clsWakeLock.getMethod("getWakeTime",paramsTypes);
	        // The int argument is autoboxed to match the reflected int parameter.
	        Object res_2 = methodGetWakeTime.invoke(objBatteryStatsImpl_Uid_Wakelock, wake_type);
	        getTimer_Object = res_2;
		}catch(Exception e)
		{
			
		}
		return getTimer_Object;
	}
	//BatteryStatsImpl $ Timer
	//public long getTotalTimeLocked(long elapsedRealtimeUs,int which), result converted to milliseconds
	long Timer_getTotalTimeLocked(Object objBatteryStatsImplTimer,Long elapsedRealtime,int which)
	{
		long res = 0;
		try{
			Class clsTimer = this.classLoader.loadClass("com.android.internal.os.BatteryStatsImpl$Timer");
			Class[] paramsType = {long.class,int.class};  
			Method methodgetTotalTimeLocked = clsTimer.getMethod("getTotalTimeLocked",paramsType);
			Object res2 = methodgetTotalTimeLocked.invoke(objBatteryStatsImplTimer, new Long(elapsedRealtime),which);
			// Converts microseconds to milliseconds, e.g. 2,500,000 becomes 2500; intValue
			// truncates to int before the value widens back to long.
			res = Long.valueOf(((Long)res2).longValue()/1000).intValue();
		}catch(Exception e)
		{}
		return res;
	}
	
	//public int getCountLocked(int which) 
	int Timer_getCountLocked(Object objBatteryStatsImplTimer,int which)
	{
		int res = 0;
		try{
			Class clsTimer = this.classLoader.loadClass("com.android.internal.os.BatteryStatsImpl$Timer");
			Class[] paramsType = {int.class};  
			Method methodgetCount = clsTimer.getMethod("getCountLocked",paramsType);
			Object res2 = methodgetCount.invoke(objBatteryStatsImplTimer, new Integer(which));
			res = ((Integer)res2).intValue();
		}catch(Exception e)
		{}
		return res;
	}
	
	//BatteryStatsImpl.Uid.Pkg object
	int getWakeups(Object obj,int which)
	{
		int res = 0;
		try{
			Class clsPkg = this.classLoader.loadClass("com.android.internal.os.BatteryStatsImpl$Uid$Pkg");
			Class[] paramsType = {int.class};  
			Method methodKeySet = clsPkg.getMethod("getWakeups",paramsType);
			Object res3 = methodKeySet.invoke(obj, new Integer(which));
			res = ((Integer)res3).intValue();
		}catch(Exception e)
		{
			
		}
		return res;
	}
}
