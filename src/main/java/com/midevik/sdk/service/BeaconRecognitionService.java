/*
 * Runs a started, unbound Android service that ranges one Estimote region and turns the beacon
 * picked from recent scans into a product notification. onStartCommand builds the BeaconManager
 * and its ranging listener once, then posts connectBeaconManager 500 ms later. That method retries
 * on the shared handler until Bluetooth is on; once the manager is ready, startRangingDelayed
 * begins ranging. Each ranging callback sorts a copy of the scan by RSSI magnitude, feeds the
 * first beacon into the UtilsMidevik window and takes that window's most frequent beacon, and
 * sendBeaconNotification looks up a product for it in the local database. onDestroy stops ranging,
 * drops every pending handler task and disconnects.
 */
package com.midevik.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.midevik.sdk.broadcast.NotificationCreator;
import com.midevik.sdk.db.dao.BeaconActivityDao;
import com.midevik.sdk.db.dao.BeaconProductDao;
import com.midevik.sdk.db.dao.ProductDao;
import com.midevik.sdk.model.Product;
import com.midevik.sdk.utils.Log;
import com.midevik.sdk.utils.UtilsMidevik;

import java.util.ArrayList;
import java.util.List;

public class BeaconRecognitionService extends Service {
	
	public static final int SAME_BEACON_CONNECTION_LIMIT = 5;	//Limit of valid connections to a beacon to avoid sending too many notifications of the same beacon
	public static final String BEACON = "BEACON";				//String that represents the Beacon object in the Beacon Intent
	public static final String PRODUCT = "PRODUCT";			//String that represents the Product object in the Beacon Intent
	public static final String REGION_ID = "eb411901-8756-4a3c-917d-e6037b820ef2";
	public static final String REVIVEME = "REVIVE_ME";
	/**
	 * Static and shared by every instance. It is set true at the top of each onStartCommand, even
	 * when that start returns early, and set false only at the end of onDestroy.
	 */
	public static Boolean isRunning = false;
	
	private BeaconManager beaconManager;						//Estimote's BeaconManager instance for detecting beacons
	private Region region;										//Region that is ranged for beacons
	/**
	 * Counts ranging callbacks that produced a beacon since the last notification. It is reset to
	 * 0 whenever a notification is sent.
	 */
	private Integer sameBeaconCount = 0;						//Counter to track how many times the same beacon has been hit
	private Beacon nearestBeacon;								//The nearest beacon at all times
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the service. Every delayed connect and ranging retry goes through it, which lets
	 * onDestroy cancel them all in one call.
	 */
	private final Handler handler = new Handler();

	
	// always return null since we dont need to bind this service
	@Override
	public IBinder onBind(Intent paramIntent) { return null; }
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
		try
		{
			isRunning = true;
			// A repeated start with a manager already built keeps the existing listener and
			// connection, so the listener is registered only once per instance.
			if (beaconManager != null)
				return START_STICKY;
			region = new Region("rid", REGION_ID, null, null);
			beaconManager = new BeaconManager(this);
			
			beaconManager.setRangingListener(new BeaconManager.RangingListener() 
			{
				@Override
				public void onBeaconsDiscovered(Region region, List<Beacon> foundBeacons) 
				{
					
					// An empty scan changes nothing: neither the beacon window nor the counter
					// moves.
					if(foundBeacons.size() > 0)
					{
						Log.i(BeaconRecognitionService.this, "midevik-services", "BeaconRecognitionService -- Beacons count" + foundBeacons.size());
					
						// Sorting works on this copy, so the list handed in by the ranging
						// callback keeps its order.
						List<Beacon> auxBeacons = new ArrayList<Beacon>();
						auxBeacons.addAll(foundBeacons);
						
						UtilsMidevik.getInstance(BeaconRecognitionService.this).sortBeaconByRssi(auxBeacons);
						
						// adding the top beacon to the calculation to mark this more placid
						if ((auxBeacons != null) && (auxBeacons.size() > 0))
							UtilsMidevik.getInstance(BeaconRecognitionService.this).addTopBeacon(auxBeacons.get(0));
						
						// The result comes from the recent window rather than this scan. It can be
						// a beacon absent from foundBeacons, and it stays non-null once any
						// accurate beacon has been added.
						Beacon beacon = UtilsMidevik.getInstance(BeaconRecognitionService.this).getMostFrecuentBeacon();
						
						if (beacon != null)
						{
							sameBeaconCount++;
							
							BeaconActivityDao beaconActivityDao = new BeaconActivityDao(BeaconRecognitionService.this);
							// The user track is written on every callback that yields a beacon,
							// before the throttle below decides whether to notify.
							beaconActivityDao.saveBeaconUserTrack(UtilsMidevik.getFullBeaconID(beacon));
							
							// Notifies on the first result, when the beacon changes, or after more
							// than SAME_BEACON_CONNECTION_LIMIT repeats. With the limit 5 and the
							// same beacon each time, the count reaches 6 on the sixth callback
							// after a notification, which sends again and resets it to 0.
							if(sameBeaconCount > SAME_BEACON_CONNECTION_LIMIT || nearestBeacon == null || !UtilsMidevik.getFullBeaconID(beacon).equals(UtilsMidevik.getFullBeaconID(nearestBeacon)) )
							{
								Log.i(BeaconRecognitionService.this, "midevik-services", "BeaconRecognitionService -- nearestBeacon detected");
								nearestBeacon = beacon;
								sameBeaconCount = 0;
								sendBeaconNotification(beacon);
							}
						}
					}
					
				}
			});
			
			// The connection starts 500 ms after the start command, not inline.
			handler.postDelayed(new Runnable()
		    {
		    	@Override
		    	public void run()
		    	{
		    		connectBeaconManager();
		    	}
		    	
		    }, 500);
			
			
			
		}catch(Exception e)
		{
			// Any failure while building the manager is only logged, and START_STICKY is still
			// returned.
			Log.i(this, "midevik-services", "BeaconRecognitionService -- onStartCommand error [" + e.getMessage() + "]");	
		}
		
        return START_STICKY;	
    }
		
	@Override
    public void onTaskRemoved(Intent rootIntent) 
	{
		super.onTaskRemoved(rootIntent);
    }
	
	private void connectBeaconManager()
	{
		// Reached only if construction failed; it keeps polling every 5 s.
		if(beaconManager == null)
		{
			handler.postDelayed(new Runnable()
		    {
		        public void run()
		        {  
		            connectBeaconManager();
		        }
		    }, 5000);		
		}
		else
		{
			if (!beaconManager.hasBluetooth()) 
			{
				Log.e(this,BeaconRecognitionService.class.getSimpleName(), "Device does not have Bluetooth Low Energy");
				// Without BLE hardware the service stops itself and no retry is scheduled.
				stopSelf();
			}
			else if (!beaconManager.isBluetoothEnabled())
		    {
				Log.e(this, BeaconRecognitionService.class.getSimpleName(), "Device Bluetooth off");
				// Bluetooth off is treated as temporary: the check repeats every 5000 ms until it
				// is enabled or the service is destroyed.
				handler.postDelayed(new Runnable()
			    {
			    	@Override
			    	public void run()
			    	{
			    		connectBeaconManager();
			    	}
			    	
			    }, 5000);		
		    }
			else
			{
				beaconManager.connect(new BeaconManager.ServiceReadyCallback() 
				{
					@Override
					public void onServiceReady()
					{
						// Ranging starts 1 ms after the manager reports ready, posted through the
						// handler.
						startRangingDelayed(1);
					}
				});
			}
		}
	}
				
	private void startRangingDelayed(int delay)
	{
		handler.postDelayed(new Runnable() 
		{
			@Override
			public void run()
			{
				try
				{
					beaconManager.startRanging(region);
				}
				catch (RemoteException e)
				{
					Log.e(BeaconRecognitionService.this, BeaconRecognitionService.class.getSimpleName(), "Cannot start ranging, something terrible happened. Restart ranging in 5 seconds");
					// A failed start reschedules itself every 5 s with no retry limit.
					startRangingDelayed(5000);
				}
			}
		}, delay);
	}
	
	@Override
	public void onDestroy()
	{
        // Shutdown order is: stop ranging, then cancel every pending post (connect and ranging
        // retries) so none fires after destruction, then disconnect.
        if (beaconManager != null)
        {
            try 
            {
				beaconManager.stopRanging(region);
			} catch (RemoteException e)
			{
				Log.e(this, BeaconRecognitionService.class.getSimpleName(), "Cannot stop ranging, something terrible happened");
				e.printStackTrace();
			}          
		}
		handler.removeCallbacksAndMessages(null);
		if (beaconManager != null)
			beaconManager.disconnect();
		super.onDestroy();
	    isRunning = false;  
	}	
	
	private void sendBeaconNotification(Beacon beacon)
	{
		try {
        	BeaconProductDao dao = new BeaconProductDao(this);
        	// Only the first product id returned for the beacon is used; any other ids are
        	// ignored.
        	List<Integer> productsIds = dao.getProductsForBeacon(UtilsMidevik.getFullBeaconID(beacon));

            Log.i(this, "midevik-services", "BeaconRecognitionService -- ProductsIds[" + productsIds.size() + "]");
        	if(productsIds.size() > 0)
        	{
        		ProductDao productDao = new ProductDao(this);
            	Product product = productDao.getProduct(UtilsMidevik.getFullBeaconID(beacon), productsIds.get(0));
            	// Only product types 5 and 6 trigger a notification. A null product or any other
            	// type sends nothing and changes no counters.
            	if (product != null && (product.getProductType() == 5 || product.getProductType() == 6)) 
            	{
            		NotificationCreator.processNotification(this, product, beacon);
            		// setProduct makes this product the DAO's current one, so the two counter
            		// updates that follow apply to it.
            		productDao.setProduct(product);
                	productDao.updateTotalSendedToUserQuantity();
                	productDao.updateDaySendedToUserQuantity();
            	}
        	}         	

        } catch (Exception e) 
		{
            // DAO or notification errors are logged and dropped. The caller has already reset
            // sameBeaconCount and nearestBeacon, so the same beacon is not retried until the next
            // throttle window.
            Log.i(this, "midevik-services", "BeaconRecognitionService -- getNotification error [" + e.getMessage() + "]");
		}	
	}
	
	
}
