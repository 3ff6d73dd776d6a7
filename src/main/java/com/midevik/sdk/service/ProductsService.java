/*
 * Keeps beacon tracking data and the local product table in step with a server, from a started,
 * unbound Android service. onStartCommand starts location updates with this service as the
 * delegate, which stores each fix in latitude and longitude, and schedules an hourly timer. Each
 * timer run uploads the four tracking lists read from BeaconActivityDao. When that upload answers
 * and a fix with both coordinates non-zero has arrived, it requests products near that position
 * and, on success, replaces the whole local product table. onDestroy cancels the timer.
 */
package com.midevik.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.midevik.sdk.comunication.BeaconTrackingActivityTask;
import com.midevik.sdk.comunication.GetAllProductsTask;
import com.midevik.sdk.comunication.request.BeaconTrackingActivityRequest;
import com.midevik.sdk.comunication.request.ProdutsByLocationRequest;
import com.midevik.sdk.comunication.response.GetProductsResponse;
import com.midevik.sdk.db.dao.BeaconActivityDao;
import com.midevik.sdk.db.dao.ProductDao;
import com.midevik.sdk.location.CustomLocationManager;
import com.midevik.sdk.location.LocationManagerDelegate;
import com.midevik.sdk.model.BeaconActivity;
import com.midevik.sdk.model.Product;
import com.midevik.sdk.utils.Log;
import com.midevik.sdk.utils.UtilsMidevik;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ProductsService extends Service implements LocationManagerDelegate 
{
	/**
	 * Both start at 0.0, which callSaveTrackingData reads as "no fix yet"; a real coordinate of
	 * exactly 0.0 is treated the same way.
	 */
	private Double latitude = 0.0;
    private Double longitude = 0.0;
    /**
     * Replaced on each start command, so only the most recent schedule stays alive.
     */
    private Timer timer;

    @Override
	public IBinder onBind(Intent paramIntent) { return null; }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        try {

            // Location setup runs on every start command, not just the first.
            CustomLocationManager.setup(this);
            CustomLocationManager.startRetrievingCurrentLocationWithDelegate(this, this, null);

            // Cancelling the previous timer keeps repeated start commands from stacking schedules.
            if (timer != null)
                timer.cancel();
            timer = new Timer();
            // The first run comes after 30000 ms (30 s), then every 3600000 ms (one hour), on the
            // Timer's background thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    callSaveTrackingData();
                }
            }, 30000, 3600000);

        } catch(Exception e)
        {
            Log.i(this, "midevik-services", "ProductsService -- onStartCommand error [" + e.getMessage() + "]");
        }

        return START_STICKY;
    }

    protected void callSaveTrackingData()
    {
        try {

            final BeaconActivityDao beaconActivityDao = new BeaconActivityDao(this);

            // The four lists are read before the request is built and captured as final so the
            // callback can write them back.
            final List<BeaconActivity> beaconTrackList = beaconActivityDao.getBeaconTrackList();
            final List<BeaconActivity> beaconReciveTrackList = beaconActivityDao.getBeaconReciveTrackList();
            final List<BeaconActivity> beaconActivityList = beaconActivityDao.getBeaconActivityList();
            final List<BeaconActivity> beaconUserTrackList = beaconActivityDao.getBeaconUserTrackList();

            // The user id comes from preferences and is "0" when none has been saved.
            BeaconTrackingActivityRequest request = new BeaconTrackingActivityRequest(UtilsMidevik.getInstance(this).getLogedUserId(), beaconTrackList, beaconReciveTrackList, beaconActivityList, beaconUserTrackList);

            BeaconTrackingActivityTask getTask = new BeaconTrackingActivityTask(this)
            {
                @Override
                public void onServiceReturned(GetProductsResponse response)
                {
                    Log.i(ProductsService.this, "midevik-services", "ProductsService -- Save beacon tracking[" + response.isSuccess() + "]");

                    // On a failed upload the same four lists are written back through the DAO.
                    if(!response.isSuccess())
                    {
                        beaconActivityDao.saveBeaconTrack(beaconTrackList);
                        beaconActivityDao.saveBeaconRecivedTrack(beaconReciveTrackList);
                        beaconActivityDao.saveBeaconOpenTrack(beaconActivityList);
                        beaconActivityDao.saveBeaconUserTrack(beaconUserTrackList);
                    }

                    // Products are refreshed only inside this callback, whatever the upload
                    // result. A run whose callback never arrives therefore also skips the product
                    // fetch.
                    if(latitude != 0.0 && longitude != 0.0)
                    {
                        callGetAllProducts();
                    }
                }
            };

            getTask.execute(request);

        } catch (Exception e) 
		{
            Log.i(this, "midevik-services", "ProductsService -- CallSaveTrackingData error [" + e.getMessage() + "]");
		}
    }

    protected void callGetAllProducts()
    {
        try {
            // Long.valueOf turns the stored user id into a number. An id that is not numeric
            // throws NumberFormatException, which the catch below only logs.
            ProdutsByLocationRequest request = new ProdutsByLocationRequest(latitude, longitude, Long.valueOf(UtilsMidevik.getInstance(this).getLogedUserId()));
            GetAllProductsTask getTask = new GetAllProductsTask(this)
            {
                @Override
                public void onServiceReturned(GetProductsResponse response)
                {
                    if (response.isSuccess())
                    {
                        ProductDao dao = new ProductDao(ProductsService.this);
                        // The table is cleared before the response is checked for data, so a
                        // successful reply with null or empty data leaves no products stored.
                        dao.deleteAll();
                        if(response.getData() != null && response.getData().size() > 0)
                        {
                            List<Product> products = new ArrayList<Product>();
                            products.addAll(response.getData());
                            Log.i(ProductsService.this, "midevik-services", "ProductsService -- Products Count[" + products.size() + "]");

                            for (Product product : products)
                            {
                                // The DAO works on one current product, so setProduct must come
                                // before each save.
                                dao.setProduct(product);
                                dao.save();
                            }
                        }
                    }
                    else
                    {
                        // A failed reply leaves the existing table untouched.
                        Log.i(ProductsService.this, "midevik-services", "ProductsService -- Products Count[" + 0 + "] Error");
                    }
                }
            };

            getTask.execute(request);
        } catch (Exception e)
        {

            Log.i(this, "midevik-services", "ProductsService -- CallGetAllProducts error [" + e.getMessage() + "]");
        }
    }
	
	// The timer's thread would otherwise outlive the service.
	@Override
	public void onDestroy()
	{
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	@Override
 	public void onTaskRemoved(Intent rootIntent)
 	{
		super.onTaskRemoved(rootIntent);
    }


    @Override
    public void locationManagerFinshedWithCoords(CustomLocationManager manager, Double longitude, Double latitude) {
        Log.i(this, "midevik-services", "ProductsService - locationManagerFinshedWithCoords - Latitude: " + latitude + ", Longitude" + longitude );
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
